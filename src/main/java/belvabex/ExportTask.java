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
    private MultiImagePopup$2 popup;
    private File exportFile;

    ExportTask(final MultiImagePopup$2 popup, final JFrame[] frames, final File exportFile)
    {
        super(false, frames);
        this.popup = popup;
        this.exportFile = exportFile;
    }

    @Override
    protected final Object doInBackground()
    {
        for (ImageButton ib : (List<ImageButton>)this.popup.val$buttons)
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
                "Internal Error. The export did not complete.", "Error", 0);
        }
    }
}
