/*
 * Runs on the wheel handler's 500 ms timer and ends a zoom once more than 200 ms have passed since
 * the last wheel step. Ending a zoom means clearing the zooming flag, calling finishZoom,
 * repainting and stopping the timer.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ZoomTimerListener implements ActionListener {
    private ImageWheelHandler wheelHandler;

    ZoomTimerListener(ImageWheelHandler wheelHandler) {
        this.wheelHandler = wheelHandler;
    }

    public final void actionPerformed(ActionEvent event) {
        // Finish zooming once the wheel has been idle for a moment
        if (System.currentTimeMillis() -
                this.wheelHandler.imagePanel.lastMagnify > 200L) {
            if (this.wheelHandler.imagePanel.zooming) {
                this.wheelHandler.imagePanel.zooming = false;
                ImagePanel.finishZoom(this.wheelHandler.imagePanel);
                this.wheelHandler.imagePanel.repaint();
            }

            this.wheelHandler.imagePanel.zoomTimer.stop();
        }

    }
}
