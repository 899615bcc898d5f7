package belvabex;

import java.util.Hashtable;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/**
 * A JTree whose popup trigger first selects the row under the mouse (unless it is already selected).
 */
public class FixedPopupJTree extends JTree
{
    public FixedPopupJTree(TreeModel model)
    {
        super(model);
        // Both constructors add the same listener, so a popup acts on the row under the mouse
        // either way.
        addMouseListener(new TreePopupSelectionListener(this, (byte) 0));
    }

    public FixedPopupJTree(Hashtable value)
    {
        super(value);
        addMouseListener(new TreePopupSelectionListener(this, (byte) 0));
    }
}
