/*
 * Gathers the files a custom command should act on, either every image that
 * ImageTree.collectImages finds under a tree node or a ScriptNode built from each selected
 * thumbnail's record. It then passes them in one array to the command registered under the key in
 * BelvaBex.customMenuItems, off the event thread. Any failure is shown in an error dialog.
 */
package belvabex;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;

/** runs a command the script added (BelvaBex.customMenuItems) on the selected thumbnails or a group's files */
final class ApplyKeyTask extends BackgroundTask2 {
    private List buttons;
    private DefaultMutableTreeNode folder;
    private String key;

    ApplyKeyTask(List buttons, String key, JFrame frame) {
        super(frame);
        this.buttons = buttons;
        this.key = key;
    }

    ApplyKeyTask(DefaultMutableTreeNode folder, String key, JFrame frame) {
        super(frame);
        this.folder = folder;
        this.key = key;
    }

    @Override
    protected Object doInBackground() {
        ArrayList files = new ArrayList();
        // Which constructor ran decides the source: folder is null only when a thumbnail list was
        // given, and the key must name a registered command.
        if (folder != null) {
            ImageTree.collectImages(folder, this, files);
        } else {
            for (ImageButton ib : (List<ImageButton>) buttons) {
                FileRecord rec = ib.getRecord();
                files.add(new ScriptNode(rec.path, rec.name));
            }
        }
        ((Command) BelvaBex.customMenuItems.get(key)).execute((ScriptNode[]) files.toArray(new ScriptNode[files.size()]));
        return null;
    }

    @Override
    protected void onError(Throwable e) {
        AppUtils.showError(e, null);
    }
}
