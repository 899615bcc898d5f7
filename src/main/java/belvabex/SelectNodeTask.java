/*
 * Selects a script's node in the tree. It prefers the tree node the ScriptNode already carries;
 * otherwise it searches the tree in preorder for the file with the same directory and name.
 */
package belvabex;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

/** Selects a script's node in the tree (JSInterface.selectNode): its tree node, else the node of its file. */
final class SelectNodeTask implements Runnable
{
    private ScriptNode sn;

    SelectNodeTask(ScriptNode sn)
    {
        this.sn = sn;
    }

    @Override
    public final void run()
    {
        DefaultMutableTreeNode node = sn.treeNode;
        // The loop condition ends the search at the first match and skips it entirely when
        // treeNode is set. With no match, node stays null and is passed on as null.
        for (Enumeration e = ImageTree.preorderNodes(); node == null && e.hasMoreElements();)
        {
            DefaultMutableTreeNode next = (DefaultMutableTreeNode) e.nextElement();
            if (next.getUserObject() instanceof FileRecord)
            {
                FileRecord record = (FileRecord) next.getUserObject();
                if (record.path.equals(sn.dir) && record.name.equals(sn.name))
                {
                    node = next;
                }
            }
        }
        ImageTree.selectNode(node);
    }
}
