/*
 * Runnable that, when run, clears a thumbnail button's text and sets the stored image as its icon,
 * so the picture replaces any placeholder text.
 */
package belvabex;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

final class ThumbnailButtonIcon implements Runnable {

    private ImageButton button;
    private BufferedImage image;

    ThumbnailButtonIcon(ImageButton button, BufferedImage bufferedImage) {
        this.button = button;
        this.image = bufferedImage;
    }

    public final void run() {
        button.setText(null);
        button.setIcon(new ImageIcon(image));
    }


}
