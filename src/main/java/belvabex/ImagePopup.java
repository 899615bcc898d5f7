/*
 * Loads a button's image through the BackgroundTask2 base class and shows it enlarged in a
 * lightweight popup anchored to that button. doInBackground returns the loaded image, and
 * onSuccess receives an Object that it casts to BufferedImage. Errors are only printed to standard
 * output.
 */
package belvabex;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Shows a popup with a larger version of an image button's image
 */

final class ImagePopup
       extends BackgroundTask2
{
    final ImageButton button;

    ImagePopup(ImageButton b, JFrame ... frames)
    {
        super(frames);
        button = b;
    }

    @Override
    protected final void onError(Throwable e)
    {
        System.out.println(e);
    }

    @Override
    protected final void onSuccess(Object img)
    {
        // The popup is skipped when the image is null, when popups are suppressed, or when the
        // button's in flag is false.
        if( img != null
        && !ImageButton.popupSuppressed
        && button.in
        )
        {
            JPopupMenu ttip = new JPopupMenu();
            ttip.setLightWeightPopupEnabled(true);
            ttip.setLayout(new BorderLayout(3,3));

            ttip.add(new JLabel(new ImageIcon((BufferedImage)img)), BorderLayout.CENTER);
            ttip.pack();
            final int pw = ttip.getPreferredSize().width;
            final int ph = ttip.getPreferredSize().height;

            // keep the popup inside the main frame
            final Point pt = SwingUtilities.convertPoint(button, 0, 0, BelvaBex.mainFrame);
            // x and y are offsets from the button's top-left corner. They stay 0 unless the popup
            // would pass the frame's right or bottom edge; in that case they shift it back by the
            // overflow. Example: a button at x 700 in an 800-wide frame with a 150-wide popup
            // gives dx 50, so x is -50.
            int y = 0;
            int x = 0;
            if( pt.x + pw > BelvaBex.mainFrame.getWidth() )
            {
                int dx = pt.x + pw - BelvaBex.mainFrame.getWidth();
                x = 0 - dx;
            }
            if( pt.y + ph > BelvaBex.mainFrame.getHeight() )
            {
                int dy = pt.y + ph - BelvaBex.mainFrame.getHeight();
                y = 0 - dy;
            }
            ttip.show(button, x, y);
            // The listener is attached to the popup itself, so pressing inside it or moving out of
            // it hides it.
            ttip.addMouseListener(new PopupCloseListener(this, ttip));
        }
    }

    @Override
    protected final Object doInBackground()
    {
        return button.loadImage();
    }
}
