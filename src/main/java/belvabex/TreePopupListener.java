/*
 * Opens the Custom Tag Manager panel's NodePopup when a popup trigger happens over a node of that
 * panel's tree. Both press and release are checked because platforms differ on which of them is
 * the popup trigger. The root gets no popup, and any other node is selected before its menu shows.
 */
package belvabex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** shows the Custom Tag Manager's popup for the tree node under the mouse */
final class TreePopupListener extends MouseAdapter {
	private CustomTagManagerPanel panel;

	TreePopupListener(CustomTagManagerPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		showPopup(e);
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		showPopup(e);
	}

	private void showPopup(MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}
		TreePath path = panel.tree.getPathForLocation(e.getX(), e.getY());
		if (path == null) {
			return;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		if (!node.isRoot()) {
			panel.tree.setSelectionPath(path);
			panel.new NodePopup(node).show(panel.tree, e.getX(), e.getY());
		}
	}
}
