package belvabex;

/**
 * Action run by execute on any number of script nodes, including none.
 */
public interface Command
{
    void execute(ScriptNode... nodes);
}
