/*
 * In export mode, appends a required extension to the chosen name and asks before replacing an
 * existing file; when not exporting it behaves as a plain JFileChooser.
 */
package belvabex;

import java.io.File;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

final class ConfirmOverwriteFileChooser extends JFileChooser {
    final boolean export;
    final String extension;

    ConfirmOverwriteFileChooser(boolean export, String extension) {
        this.export = export;
        this.extension = extension;
    }

    public final void approveSelection() {
        if (!this.export) {
            super.approveSelection();
        } else {
            // Append the extension if missing and confirm overwriting an existing file
            File selectedFile;
            // Only the name is lowercased, so "photo.PNG" passes for ".png" and is kept, while
            // "photo" becomes "photo.png" in the same parent directory.
            if (!(selectedFile = this.getSelectedFile()).getName().toLowerCase()
                    .endsWith(this.extension)) {
                selectedFile = new File(selectedFile.getParent(),
                        selectedFile.getName() + this.extension);
            }

            // Returning without calling super keeps the chooser open when the user answers No or
            // closes the prompt.
            if (selectedFile.exists() && JOptionPane.showConfirmDialog(this,
                    MessageFormat.format(
                            "The file \"{0}\" already exists!\nDo you want to replace it?",
                            selectedFile.getName()), this.getDialogTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
                return;
            }

            super.approveSelection();
        }
    }
}
