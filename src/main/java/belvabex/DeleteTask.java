/*
 * Deletes each selected thumbnail's file in the background, checking for cancellation before every
 * file and counting files that exist but cannot be deleted. Each deleted or already missing file
 * also loses its cached thumbnail and its entry in the thumbnail map, and with fromDatabase it
 * goes through DBAction.importFile, all inside one beginUpdate/endUpdate pair. Afterwards, even
 * when stopped, the recorded files leave the tree and the last selected node's thumbnails are
 * shown again.
 */
package belvabex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import lorbefen.UserCancelException;

/** deletes the files of the selected thumbnails (the caller has asked), their tree nodes, cached thumbnails and catalog rows */
final class DeleteTask extends BackgroundTask2 {
    private List buttons;
    private boolean fromDatabase;
    private ArrayList deleted = new ArrayList();
    private int failed;

    /** fromDatabase: the tree was read from the current catalog, whose rows of the files go too */
    DeleteTask(List buttons, JFrame[] frames, boolean fromDatabase) {
        super(true, frames);
        this.buttons = buttons;
        this.fromDatabase = fromDatabase;
    }

    @Override
    protected Object doInBackground() throws IOException {
        if (fromDatabase) {
            BelvaBex.beginUpdate();
        }
        try {
            for (ImageButton ib : (List<ImageButton>) buttons) {
                throwIfCancelled();
                FileRecord rec = ib.getRecord();
                File file = new File(rec.path, rec.name);
                showStatus(file.getAbsolutePath());
                // A file that no longer exists counts as deleted, so its leftovers are cleaned up
                // too.
                if (file.exists() && !file.delete()) {
                    failed++;
                    continue;
                }
                deleted.add(rec);
                DBAction.deleteCachedThumbnail(rec.path, rec.name);
                BelvaBex.thumbnails.remove(file.getAbsolutePath());
                if (fromDatabase) {
                    DBAction.importFile(null, file, this);
                }
            }
        } finally {
            // endUpdate runs even on a cancel or an error, balancing the beginUpdate above.
            if (fromDatabase) {
                BelvaBex.endUpdate();
            }
        }
        return null;
    }

    @Override
    protected void onSuccess(Object result) {
        // Only failures are reported; when every file is deleted, nothing is shown.
        if (failed > 0) {
            JOptionPane.showMessageDialog(BelvaBex.mainFrame, failed + " file(s) could not be deleted.",
                    "Delete", JOptionPane.WARNING_MESSAGE);
        }
    }

    @Override
    protected void onError(Throwable e) {
        // A user cancel ends the task silently.
        if (!(e instanceof UserCancelException)) {
            AppUtils.showError(e, null);
        }
    }

    /** the deleted files leave the tree, also when the task stopped half-way */
    @Override
    protected void afterDone() {
        DefaultTreeModel model = ImageTree.getTreeModel();
        for (FileRecord rec : (ArrayList<FileRecord>) deleted) {
            DefaultMutableTreeNode node = ImageTree.findNode(rec);
            // Nodes not found or without a parent are skipped, so removeNodeFromParent is never
            // called on a root or a detached node.
            if (node != null && node.getParent() != null) {
                model.removeNodeFromParent(node);
            }
        }
        ImageTree tree = ImageTree.getInstance();
        // Redraws the thumbnail view so the deleted images disappear from it.
        if (tree.lastSelected != null) {
            tree.showThumbnails(tree.lastSelected);
        }
    }
}
