/*
 * Renders the image tree through Substance's default renderer. When a node's user object is a
 * FileRecord, the node's tooltip is the record's path, the platform separator and its name; every
 * other node gets no tooltip.
 */
package belvabex;

import java.awt.Component;
import java.io.File;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.pushingpixels.substance.api.renderers.SubstanceDefaultTreeCellRenderer;

/**
 * Cell renderer of the image tree: Substance's default, with the file path as tooltip of a file node.
 */
final class SubstanceRenderer extends SubstanceDefaultTreeCellRenderer
{
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        // A value that is not a DefaultMutableTreeNode gives null here, so it falls into the
        // branch that clears the tooltip.
        Object userObject = (value instanceof DefaultMutableTreeNode) ? ((DefaultMutableTreeNode) value).getUserObject() : null;
        if (userObject instanceof FileRecord)
        {
            FileRecord record = (FileRecord) userObject;
            // For example, path "/home/u/Pictures" and name "a.jpg" give "/home/u/Pictures/a.jpg"
            // where the separator is "/".
            setToolTipText(record.path + File.separator + record.name);
        }
        else
        {
            // This one component is reused for every row, so the tooltip must be cleared here;
            // otherwise a group node would keep the last file's path.
            setToolTipText(null);
        }
        return this;
    }
}
