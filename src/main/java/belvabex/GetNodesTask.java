package belvabex;

/** Collects the tree's nodes for a script (JSInterface.getNodes) into holder[0]. */
final class GetNodesTask implements Runnable
{
    private Object[] holder;

    GetNodesTask(Object[] holder)
    {
        this.holder = holder;
    }

    @Override
    public final void run()
    {
        // The nodes go back to the caller through the array's first slot, replacing whatever it
        // held.
        holder[0] = JSInterface.toScriptNodeArray(ImageTree.preorderNodes());
    }
}
