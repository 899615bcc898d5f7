/*
 * Lets the given panel act as an ActionListener: each action event, whatever its details, calls
 * the panel's update method.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FolderPanelUpdateListener implements ActionListener {
	// private members
	private ImageFolderBrowserPanel panel;

	FolderPanelUpdateListener(ImageFolderBrowserPanel panel) {
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent e) {
		panel.update();
	}
}
