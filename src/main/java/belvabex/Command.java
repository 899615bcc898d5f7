package belvabex;

public interface Command
{
    void execute(FolderEntry... folders);
}
