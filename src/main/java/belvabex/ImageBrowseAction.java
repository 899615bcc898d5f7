/*
 * Defines the Browse... action, reachable by mnemonic B or Alt+Shift+O, with a folder icon and
 * tooltip. It shows the folder list in an OK/Cancel dialog.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Lets the user choose the folders the tree is built from, then builds the tree.
 */
public class ImageBrowseAction extends AbstractAction {

    public ImageBrowseAction() {
        super("Browse...");
        putValue(MNEMONIC_KEY, KeyEvent.VK_B);
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK));
        putValue(SMALL_ICON, AppUtils.loadIcon(this, "folder.png", ""));
        putValue(SHORT_DESCRIPTION, "Browse Folders");
    }

    public void actionPerformed(ActionEvent e) {
        ImageFolderBrowserPanel panel = new ImageFolderBrowserPanel();

        int result = JOptionPane.showConfirmDialog(BelvaBex.mainFrame, panel,
                "Image Folders", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

        // Only OK saves the list through update() and rebuilds the tree; Cancel or closing the
        // dialog leaves both unchanged.
        if (result == JOptionPane.OK_OPTION) {
            panel.update();
            BelvaBex.buildTree(null, false);
        }
    }
}
