/*
 * Runnable that, when run, clears a button's text and sets the stored image as its icon, so only
 * the picture shows.
 */
package belvabex;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

final class ImageButtonIconUpdate implements Runnable {

    private ImageButton button;
    private BufferedImage image;

    ImageButtonIconUpdate(ImageButton button, BufferedImage img) {
        this.button = button;
        this.image = img;
    }

    public final void run() {
        button.setText(null);
        button.setIcon(new ImageIcon(image));
    }
}
