/*
 * Sends the main window's close request to BelvaBex.exit, because the frame itself is set to do
 * nothing on close.
 */
package belvabex;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MainWindowCloseListener extends WindowAdapter {
	@Override
	public final void windowClosing(WindowEvent e) {
		BelvaBex.exit();
	}
}
