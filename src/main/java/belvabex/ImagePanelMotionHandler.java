/*
 * Tracks pointer motion over an image panel and writes drag points, pointer position and
 * image-relative fractions straight into that panel's fields. Dragging only counts while the panel
 * is zoomed, and the first drag event of a gesture cancels the zooming state and records the start
 * point. Moves over the displayed image store the pointer as a fraction of the scaled image size.
 * They also store the last mouse point.
 */
package belvabex;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

final class ImagePanelMotionHandler implements MouseMotionListener {
    private ImagePanel imagePanel;

    ImagePanelMotionHandler(ImagePanel imagePanel) {
        this.imagePanel = imagePanel;
    }

    public final void mouseDragged(MouseEvent event) {
        // At scale 1.0 drags are ignored entirely, so an unzoomed image cannot be panned.
        if (this.imagePanel.scale != 1.0D) {
            // The start point is taken only once, because the dragging flag stays set and this
            // handler never clears it.
            if (!this.imagePanel.dragging) {
                if (this.imagePanel.zooming) {
                    this.imagePanel.zooming = false;
                }

                this.imagePanel.dragging = true;
                this.imagePanel.startDragPoint.setLocation(event.getX(),
                        event.getY());
            }

            this.imagePanel.endDragPoint.setLocation(event.getX(), event.getY());
            this.imagePanel.repaint();
        }
    }

    public final void mouseMoved(MouseEvent event) {
        this.imagePanel.locX = event.getX();
        this.imagePanel.locY = event.getY();
        // Bounds are rebuilt on every move from the current image origin and scaled size, so they
        // follow zooming and panning; the wheel handler tests these same bounds.
        this.imagePanel.imageBounds.setBounds(this.imagePanel.imageX,
                this.imagePanel.imageY, this.imagePanel.scaledWidth,
                this.imagePanel.scaledHeight);
        if (this.imagePanel.imageBounds.contains(this.imagePanel.locX,
                this.imagePanel.locY)) {
            // Remember the pointer position relative to the displayed image
            int offsetX = this.imagePanel.locX - this.imagePanel.imageX;
            double offsetY = (double) (this.imagePanel.locY -
                    this.imagePanel.imageY);
            // Example: image at x=100 with scaled width 400 and pointer at x=300 gives percentX
            // (300-100)/400 = 0.5; the double cast keeps the fraction from truncating to 0.
            this.imagePanel.percentX = (double) offsetX /
                    this.imagePanel.scaledWidth;
            this.imagePanel.percentY = offsetY /
                    this.imagePanel.scaledHeight;
            // Created lazily on the first move inside the image, so it stays null until then.
            if (this.imagePanel.lastMousePoint == null) {
                this.imagePanel.lastMousePoint = new Point();
            }

            this.imagePanel.lastMousePoint.setLocation(this.imagePanel.locX,
                    this.imagePanel.locY);
        }

    }
}
