/*
 * Handles mouse input on the tag list of an ExifPane. A double click on a row that holds a colon
 * offers the text before the first colon as editable comma-separated tags, and valid input is
 * applied through BelvaBex.setTags. A popup-trigger press or release selects the row under the
 * pointer and shows a menu of actions built for that row.
 */
package belvabex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/** popup menu handler for exif tag table */
final class ExifListMouseHandler extends MouseAdapter {
	final ExifPane pane;

	ExifListMouseHandler(ExifPane p) {
		this.pane = p;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		// The size check matters because locationToIndex returns -1 on an empty list.
		if (e.getClickCount() == 2 && pane.allList.getModel().getSize() > 0) {			
			int index = pane.allList.locationToIndex(e.getPoint());
			String val = (String) pane.allList.getModel().getElementAt(index);
	        if (val.indexOf(':') != -1) {			        	
 	            // For "Make: Canon" the dialog starts with "Make"; Cancel returns null and changes
 	            // nothing.
 	            String ans = (String) JOptionPane.showInputDialog(BelvaBex.mainFrame, "Enter comma-delimited tag(s)",
	            		val.substring(0, val.indexOf(':')));
	            if (ans != null && BelvaBex.validateTags(ans)) {
	            	BelvaBex.setTags(ans, true);
 	            }
	        }		        
		}
	}
	
	/**
	 * Both press and release are checked because platforms differ in which one is the popup
	 * trigger.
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
        if (e.isPopupTrigger() && pane.allList.getModel().getSize() > 0) {
        	// select item that the user right-clicked on
        	int index = pane.allList.locationToIndex(e.getPoint());
        	// The row is added to the current selection rather than replacing it.
        	pane.allList.addSelectionInterval(index, index);
            JPopupMenu popup = new JPopupMenu();
            String val = (String) pane.allList.getModel().getElementAt(index);

            popup.add(new ExifListCopyValueAction(this, "Copy Value", val));

            // Export Data appears only for rows whose text contains "Binary data".
            if (val.indexOf("Binary data") != -1) {
            	popup.add(new ExifListExportDataAction(this, "Export Data", val));
            }

            popup.add(new ExifListAddToUserTags1Action(this, "Add To User Tags 1"));
            popup.add(new ExifListAddToUserTags2Action(this, "Add To User Tags 2"));
            popup.add(new ExifListRemoveFromCatalogTagsAction(this, "Remove From Catalog Tags"));
            
            popup.show((JComponent) e.getSource(), e.getX(), e.getY());
        }
    }
}
