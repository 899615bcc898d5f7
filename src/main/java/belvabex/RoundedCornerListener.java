/*
 * Reshapes a window on every resize. Non-windows and windows without a root pane are ignored. When
 * Substance reports rounded corners, a rounded rectangle with 12-pixel arcs is set; otherwise the
 * shape is cleared.
 */
package belvabex;

import com.sun.awt.AWTUtilities;

import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.RoundRectangle2D;

import javax.swing.RootPaneContainer;

import org.pushingpixels.substance.internal.utils.SubstanceCoreUtilities;

final class RoundedCornerListener extends ComponentAdapter {
    @Override
    public final void componentResized(ComponentEvent componentEvent) {
        if (!(componentEvent.getComponent() instanceof Window)) {
            return;
        }
        Window window = (Window) componentEvent.getComponent();
        if (!(window instanceof RootPaneContainer))
            return;

        // The shape is cleared first whenever the root pane does not use rounded corners, before
        // the window-level check below.
        if (!SubstanceCoreUtilities.isRoundedCorners(((RootPaneContainer) window)
                .getRootPane()))
            AWTUtilities.setWindowShape(window, null);

        try {
            if (SubstanceCoreUtilities.isRoundedCorners(window) &&
                    window.getWidth() * window.getHeight() < (1 << 24)) {
                AWTUtilities.setWindowShape(window, new RoundRectangle2D.Double(0, 0, 
                        window.getWidth(), window.getHeight(), 12, 12));
            } else {
                AWTUtilities.setWindowShape(window, null);
            }
        } catch (OutOfMemoryError e) {
            AWTUtilities.setWindowShape(window, null);
        }
    }

}
