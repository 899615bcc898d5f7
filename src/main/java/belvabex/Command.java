package belvabex;

public interface Command
{
    void execute(SN... folders);
}
