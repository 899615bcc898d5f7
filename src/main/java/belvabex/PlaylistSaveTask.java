/*
 * Saves an M3U playlist in the background, built from either a list of image buttons or one tree
 * node, depending on the constructor used. doInBackground has ImageTree.writePlaylist append the
 * entries to one StringBuilder, and writes that text to the file as UTF-8 only at the end.
 */
package belvabex;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;

import lorbefen.UserCancelException;

/** writes an M3U playlist of the selected thumbnails or of a group of the tree */
final class PlaylistSaveTask extends BackgroundTask2 {
    private List buttons;
    /**
     * Set only by the second constructor; when it is null, buttons is used instead.
     */
    private DefaultMutableTreeNode folder;
    private int mode;
    private File file;

    /** mode 0 absolute paths, 1 paths relative to the playlist's folder */
    PlaylistSaveTask(List buttons, JFrame[] frames, int mode, File file) {
        super(true, frames);
        this.buttons = buttons;
        this.mode = mode;
        this.file = file;
    }

    PlaylistSaveTask(DefaultMutableTreeNode folder, JFrame[] frames, int mode, File file) {
        super(true, frames);
        this.folder = folder;
        this.mode = mode;
        this.file = file;
    }

    @Override
    protected Object doInBackground() throws IOException {
        StringBuilder sb = new StringBuilder();
        if (folder != null) {
            ImageTree.writePlaylist(folder, file, this, false, sb, mode);
        } else {
            for (ImageButton ib : (List<ImageButton>) buttons) {
                // A button whose record has no node in the tree is skipped.
                DefaultMutableTreeNode node = ImageTree.findNode(ib.getRecord());
                if (node != null) {
                    ImageTree.writePlaylist(node, file, this, true, sb, mode);
                }
            }
        }
        // The file is written in one go after all entries are gathered, and it replaces any
        // earlier content.
        Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        return null;
    }

    @Override
    protected void onSuccess(Object result) {
        StatusBar.getInstance().showMessage("Playlist saved: " + file.getName(), 5000, false);
    }

    @Override
    protected void onError(Throwable e) {
        if (!(e instanceof UserCancelException)) {
            AppUtils.showError(e, "The playlist could not be saved.");
        }
    }
}
