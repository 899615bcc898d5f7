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
            if (event.getScrollType() != 0) {
                return;
            }

            if (this.imagePanel.maxScale) {
                if (event.getWheelRotation() < 0) {
                    return;
                }

                ImagePanel.access$1900(this.imagePanel);
            }

            if (this.imagePanel.timer1 == null) {
                this.imagePanel.timer1 = new Timer(500,
                        new ZoomTimerListener(this));
            }

            if (!this.imagePanel.timer1.isRunning()) {
                this.imagePanel.timer1.start();
            }

            this.imagePanel.lastMagnify = System.currentTimeMillis();
            double previousScale = this.imagePanel.scale;
            this.imagePanel.scale -= 0.1D * (double) event.getWheelRotation();
            this.imagePanel.scale = Math.max(1.0D, this.imagePanel.scale);
            if (previousScale != this.imagePanel.scale) {
                this.imagePanel.zooming = true;
                this.imagePanel.repaint();
            }
        }

    }
}
