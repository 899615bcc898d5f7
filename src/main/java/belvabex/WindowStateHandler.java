/*
 * Tracks iconify and maximize transitions of the main frame. Becoming iconified records the state
 * and disables the maximize and restore actions, and leaving that state enables them again. The
 * maximized flag changes only when MAXIMIZED_BOTH is gained or lost. The handler is added only on
 * macOS, where those actions exist.
 */
package belvabex;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;

//manages main window state
final class WindowStateHandler implements WindowStateListener {
	@Override
	public final void windowStateChanged(WindowEvent e) {
		int prev = e.getOldState();
		int curr = e.getNewState();
		
		if ((prev & Frame.ICONIFIED) == 0 && (curr & Frame.ICONIFIED) != 0) {
			BelvaBex.setIconified(true);
			BelvaBex.maximizeAction.setEnabled(false);
			BelvaBex.restoreAction.setEnabled(false);
		} else if ((prev & Frame.ICONIFIED) != 0 && (curr & Frame.ICONIFIED) == 0) {
			BelvaBex.maximizeAction.setEnabled(true);
			BelvaBex.restoreAction.setEnabled(true);
			BelvaBex.setIconified(false);
		}
		
		if ((prev & Frame.MAXIMIZED_BOTH) == 0 && (curr & Frame.MAXIMIZED_BOTH) != 0) {
			BelvaBex.maximized = true;
		} else if ((prev & Frame.MAXIMIZED_BOTH) != 0 && (curr & Frame.MAXIMIZED_BOTH) == 0) {
			BelvaBex.maximized = false;
		}		
	}
}
