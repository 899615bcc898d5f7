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
		DBPanel.access$000(panel);
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
		DBPanel.access$100(panel);
	}

	@Override
	public final void mouseExited(MouseEvent e) {
		DBPanel.access$200(panel);
	}
}
