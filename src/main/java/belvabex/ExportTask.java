/*
 * Exports images from the tree to one file behind a busy dialog with no Cancel button. It exports
 * either a whole group with its sub-groups, or, for a list of image buttons, the tree node of each
 * button's record. Buttons whose record has no node are skipped. The task passes itself to each
 * ImageTree.exportTree call. A user cancel ends quietly; any other error is printed and reported
 * in a dialog.
 */
package belvabex;

import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import lorbefen.UserCancelException;

final class ExportTask
extends BackgroundTask2
{
    private List buttons;
    private DefaultMutableTreeNode folder;
    private File exportFile;

    ExportTask(final List buttons, final JFrame[] frames, final File exportFile)
    {
        super(false, frames);
        this.buttons = buttons;
        this.exportFile = exportFile;
    }

    // exports a group of the tree with all its sub-groups
    ExportTask(final DefaultMutableTreeNode folder, final JFrame[] frames, final File exportFile)
    {
        super(false, frames);
        this.folder = folder;
        this.exportFile = exportFile;
    }

    @Override
    protected final Object doInBackground()
    {
        // The group form wins; the list form leaves folder null. The last flag is false for a
        // group and true for each button's node.
        if (this.folder != null)
        {
            ImageTree.exportTree(this.folder, this.exportFile, this, true, true, false);
            return null;
        }
        for (ImageButton ib : (List<ImageButton>)this.buttons)
        {
            final DefaultMutableTreeNode node;
            if ((node = ImageTree.findNode(ib.getRecord())) != null)
            {
                ImageTree.exportTree(node, this.exportFile, this, true, true, true);
            }
        }
        return null;
    }

    @Override
    protected final void onSuccess(final Object result)
    {
    }

    @Override
    public final void onError(final Throwable e)
    {
        if (!(e instanceof UserCancelException))
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog(BelvaBex.mainFrame,
                "Internal Error. The export did not complete.", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
