/*
 * Puts a FileListTransferable built from the selected buttons on the system clipboard in the
 * background, then shows the number of files in the status bar for 3000 ms, or an error dialog if
 * the clipboard call throws.
 */
package belvabex;

import java.awt.Toolkit;
import java.util.List;

import javax.swing.JFrame;

/** puts the files of the selected thumbnails on the system clipboard */
final class CopyTask extends BackgroundTask2 {
    private List buttons;

    CopyTask(List buttons, JFrame frame) {
        super(frame);
        this.buttons = buttons;
    }

    @Override
    protected Object doInBackground() {
        // The null owner means no notice comes back when another program replaces the contents.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new FileListTransferable(buttons), null);
        return null;
    }

    @Override
    protected void onSuccess(Object result) {
        StatusBar.getInstance().showMessage(buttons.size() + " file(s) copied", 3000, false);
    }

    @Override
    protected void onError(Throwable e) {
        AppUtils.showError(e, "The files could not be copied to the clipboard.");
    }
}
