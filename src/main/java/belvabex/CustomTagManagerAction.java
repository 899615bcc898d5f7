/*
 * Menu action, bound to Shift+Alt+E, that opens the custom tag manager panel in an OK/Cancel
 * dialog over the main frame.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class CustomTagManagerAction extends AbstractAction {
	public CustomTagManagerAction() {
		super("Custom Tag Manager...");
		putValue(MNEMONIC_KEY, KeyEvent.VK_E);
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK));
		putValue(SMALL_ICON, AppUtils.loadIcon(this, "tag_blue.png", ""));
		putValue(SHORT_DESCRIPTION, "Custom Tag Manager");
	}

	public void actionPerformed(ActionEvent e) {
		CustomTagManagerPanel panel = new CustomTagManagerPanel();
		int result = JOptionPane.showConfirmDialog(BelvaBex.mainFrame, panel, 
				"Custom Tag Manager", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

		if (result == JOptionPane.OK_OPTION) {
			// Only OK hands the panel, with the working copy it edited, to CustomTagDialog; Cancel
			// drops both.
			new CustomTagDialog(new JFrame[]{BelvaBex.mainFrame}, panel).apply();
		}
	}
}
