/*
 * Shows a context menu for the first user tag list of an ExifPane. On a popup-trigger press or
 * release over a non-empty list it adds the row under the pointer to the selection. It then builds
 * actions for that row: copy its value, export it when it holds binary data, remove it from user
 * tags 1, or add it to user tags 2.
 */
package belvabex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/** popup menu on user tag list */
final class UserListPopupHandler extends MouseAdapter {
	final ExifPane pane;

	UserListPopupHandler(ExifPane pane) {
		this.pane = pane;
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
        if (e.isPopupTrigger() && pane.userList.getModel().getSize() > 0) {
        	// select item that the user right-clicked on
        	int index = pane.userList.locationToIndex(e.getPoint());
        	// Adds to the existing selection instead of replacing it.
        	pane.userList.addSelectionInterval(index, index);
            JPopupMenu popup = new JPopupMenu();
            String val = (String) pane.userList.getModel().getElementAt(index);

            popup.add(new UserListCopyValueAction(this, "Copy Value", val));

            if (val.indexOf("Binary data") != -1) {
            	popup.add(new UserListExportDataAction(this, "Export Data", val));
            }

            popup.add(new UserListRemoveFromUserTags1Action(this, "Remove From User Tags 1"));
            popup.add(new UserListAddToUserTags2Action(this, "Add To User Tags 2"));

            popup.show((JComponent) e.getSource(), e.getX(), e.getY());
        }
    }
}
