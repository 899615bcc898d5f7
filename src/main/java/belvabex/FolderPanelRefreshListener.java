/*
 * Lets the given panel act as an ActionListener: each action event, whatever its details, calls
 * the panel's refresh method.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FolderPanelRefreshListener implements ActionListener {
	// private members
	private ImageFolderBrowserPanel panel;

	FolderPanelRefreshListener(ImageFolderBrowserPanel panel) {
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent e) {
		panel.refresh();
	}
}
