package belvabex;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

final class ThumbnailButtonIcon implements Runnable {

    private ImageButton button;
    private BufferedImage image;

    ThumbnailButtonIcon(ImageButton buton, BufferedImage bufferedImage) {
        this.button = buton;
        this.image = bufferedImage;
    }

    public final void run() {
        button.setText(null);
        button.setIcon(new ImageIcon(image));
    }


}
