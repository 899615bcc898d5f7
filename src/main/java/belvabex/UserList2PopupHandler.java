/*
 * Shows a context menu for the second user tag list of an ExifPane. On a popup-trigger press or
 * release over a non-empty list it adds the row under the pointer to the selection. It then builds
 * actions for that row: copy its value, export it when it holds binary data, remove it from user
 * tags 2, or add it to user tags 1.
 */
package belvabex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/** popup menu on user tag 2 list */
final class UserList2PopupHandler extends MouseAdapter {
	final ExifPane pane;
	
	UserList2PopupHandler(ExifPane p) {
		this.pane = p;
	}

	/**
	 * Press and release are both checked because the popup trigger arrives on one or the other
	 * depending on the platform.
	 */
	@Override
	public final void mousePressed(MouseEvent e) {
		showPopup(e);
	}
	
	@Override
	public final void mouseReleased(MouseEvent e) {
		showPopup(e);
	}

	/** show popup menu */
	private void showPopup(MouseEvent e) {
        if (e.isPopupTrigger() && pane.userList2.getModel().getSize() > 0) {
        	// select item that the user right-clicked on
        	int index = pane.userList2.locationToIndex(e.getPoint());
        	// Adds to the existing selection instead of replacing it.
        	pane.userList2.addSelectionInterval(index, index);
            JPopupMenu popup = new JPopupMenu();
            String val = (String) pane.userList2.getModel().getElementAt(index);

            popup.add(new UserList2CopyValueAction(this, "Copy Value", val));

            if (val.indexOf("Binary data") != -1) {
            	popup.add(new UserList2ExportDataAction(this, "Export Data", val));
            }

            popup.add(new UserList2RemoveFromUserTags2Action(this, "Remove From User Tags 2"));
            popup.add(new UserList2AddToUserTags1Action(this, "Add To User Tags 1"));
            
            popup.show((JComponent) e.getSource(), e.getX(), e.getY());
        }
    }
}
