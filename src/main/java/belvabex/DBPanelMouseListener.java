/*
 * Makes the given DBPanel behave like a link: the hand cursor shows while the pointer is over it,
 * and a click calls DBPanel.toggleAdvanced.
 */
package belvabex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DBPanelMouseListener extends MouseAdapter {
	private DBPanel panel;

	/** constructor */
	DBPanelMouseListener(DBPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		DBPanel.toggleAdvanced(panel);
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
		DBPanel.showHandCursor(panel);
	}

	@Override
	public final void mouseExited(MouseEvent e) {
		DBPanel.showDefaultCursor(panel);
	}
}
