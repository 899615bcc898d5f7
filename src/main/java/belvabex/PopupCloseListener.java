/*
 * Mouse listener on an image popup. It hides the popup when the mouse leaves it, and on a press it
 * hides the popup and makes the owner's button the only one selected through
 * ImageButton.selectAlone; other mouse events are ignored.
 */
package belvabex;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;

final class PopupCloseListener
      implements MouseListener
{
    private JPopupMenu menu;
    private ImagePopup owner;

    PopupCloseListener(ImagePopup o, JPopupMenu m)
    {
        owner = o;
        menu = m;
    }

    @Override
    public final void mouseClicked(MouseEvent e)
    {

    }

    @Override
    public final void mousePressed(MouseEvent e)
    {
        menu.setVisible(false);
        ImageButton.selectAlone(owner.button);
    }

    @Override
    public final void mouseReleased(MouseEvent e)
    {

    }

    @Override
    public final void mouseEntered(MouseEvent e)
    {

    }

    @Override
    public final void mouseExited(MouseEvent e)
    {
        menu.setVisible(false);
    }
}
