/*
 * Zooms the image panel with the mouse wheel while the pointer is over the displayed image. Each
 * notch changes scale by 0.1, and scale never goes below 1.0. Each step records the time and keeps
 * a shared 500 ms timer running, so ZoomTimerListener can finish the zoom once the wheel goes
 * idle.
 */
package belvabex;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.Timer;

final class ImageWheelHandler implements MouseWheelListener {
    final ImagePanel imagePanel;

    ImageWheelHandler(ImagePanel imagePanel) {
        this.imagePanel = imagePanel;
    }

    public final void mouseWheelMoved(MouseWheelEvent event) {
        if (this.imagePanel.imageBounds.contains(event.getX(), event.getY())) {
            // Only unit scrolling zooms the image
            if (event.getScrollType() != MouseWheelEvent.WHEEL_UNIT_SCROLL) {
                return;
            }

            // While the maxScale flag is set, zooming in (negative rotation) is refused, and
            // zooming out clears the flag first.
            if (this.imagePanel.maxScale) {
                if (event.getWheelRotation() < 0) {
                    return;
                }

                ImagePanel.clearMaxScale(this.imagePanel);
            }

            if (this.imagePanel.zoomTimer == null) {
                this.imagePanel.zoomTimer = new Timer(500,
                        new ZoomTimerListener(this));
            }

            if (!this.imagePanel.zoomTimer.isRunning()) {
                this.imagePanel.zoomTimer.start();
            }

            this.imagePanel.lastMagnify = System.currentTimeMillis();
            double previousScale = this.imagePanel.scale;
            // Example: rotation -2 from scale 1.5 gives 1.7; rotation 3 from 1.2 gives 0.9, which
            // the next line clamps to 1.0.
            this.imagePanel.scale -= 0.1D * (double) event.getWheelRotation();
            this.imagePanel.scale = Math.max(1.0D, this.imagePanel.scale);
            // Scrolling out further at 1.0 leaves the scale unchanged, so no zooming flag is set
            // and no repaint happens.
            if (previousScale != this.imagePanel.scale) {
                this.imagePanel.zooming = true;
                this.imagePanel.repaint();
            }
        }

    }
}
