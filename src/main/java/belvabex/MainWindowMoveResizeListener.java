/*
 * Copies the main frame's bounds into the shared savedBounds after every move or resize. States
 * where the bounds equal the maximized bounds are skipped, so savedBounds keeps the last normal
 * size and position for restoring. StartupTask adds this listener only on macOS.
 */
package belvabex;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

//Tracks moves/resizes in order to restore window size from maximized state
final class MainWindowMoveResizeListener implements ComponentListener {
	@Override
	public final void componentResized(ComponentEvent e) {
		if (!BelvaBex.mainFrame.getBounds().equals(
				BelvaBex.mainFrame.getMaximizedBounds())) {
			BelvaBex.savedBounds.setBounds(BelvaBex.mainFrame.getBounds());
		}
	}

	@Override
	public final void componentMoved(ComponentEvent e) {
		if (!BelvaBex.mainFrame.getBounds().equals(
				BelvaBex.mainFrame.getMaximizedBounds())) {
			BelvaBex.savedBounds.setBounds(BelvaBex.mainFrame.getBounds());
		}
	}

	@Override
	public final void componentShown(ComponentEvent e) {
	}

	@Override
	public final void componentHidden(ComponentEvent e) {
	}
}
