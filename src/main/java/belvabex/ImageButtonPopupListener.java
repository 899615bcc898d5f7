/*
 * Keeps the static ImageButton.popupOpen flag in step with a popup menu. The flag is set to true
 * when the menu is about to show and cleared when it hides or is canceled.
 */
package belvabex;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

//=================================================================================
final class ImageButtonPopupListener implements PopupMenuListener {

    //=================================================================================
    @Override
    public final void popupMenuWillBecomeVisible(PopupMenuEvent event) {
        ImageButton.popupOpen = true;
    }

    //=================================================================================
    @Override
    public final void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
        ImageButton.popupOpen = false;
    }

    //=================================================================================
    @Override
    public final void popupMenuCanceled(PopupMenuEvent event) {
        // Cancelling also clears the flag, which covers a menu closed without a choice.
        ImageButton.popupOpen = false;
    }
}
