/*
 * Builds a popup menu whose actions all share one list of selected image items, passing it to
 * ImageTree or to a task that is then started. Keyword actions appear only when preferences allow
 * updates. One extra action per custom menu key follows a separator. Instances come only from the
 * static create method, because the constructor is private.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * Creates the image thumbnail context menu.
 * 
 */
public class MultiImagePopup extends JPopupMenu {

	/**
	 * Constructs a <CODE>MultiImagePopup</CODE> instance.
	 */
	private MultiImagePopup(final List list) {
		// Initialization runs before any preferences or custom menu items are read below.
		if (!BelvaBex.isInitialized()) {
			BelvaBex.initialize();
		}

		// slideshow
		add(new AbstractAction("Slideshow") {
			public void actionPerformed(ActionEvent e) {
				// The slideshow starts at the first item's record, so the list must be non-empty
				// and its first element an ImageButton.
				ImageTree.getInstance().startSlideShow(null, ((ImageButton) list.get(0)).getRecord(), list, false);
			}
		});

		// export
		add(new AbstractAction("Export") {
			public void actionPerformed(ActionEvent e) {
				// prompt user to choose a destination
				File destinationFolder = ImageTree.getInstance().chooseDestinationFolder(BelvaBex
						.toDirectory(AppPrefs.getInstance().getDefaultExportDir()));
				// A null folder means the chooser was dismissed, so nothing is exported or
				// remembered.
				if (destinationFolder != null) {
					BelvaBex.rememberFile(destinationFolder);
					new ExportTask(list, new JFrame[] { BelvaBex.mainFrame }, destinationFolder).start();
				}
			}
		});

		// create playlist
		add(new AbstractAction("Create Playlist") {
			public void actionPerformed(ActionEvent e) {
				// prompt user to choose a destination
				File destination = ImageTree.getInstance().choosePlaylistFile();
				if (destination != null) {
					// prompt user to select type (absolute or relative)
					Object[] options = { "Absolute Paths", "Relative Paths" };
					int response = JOptionPane.showOptionDialog(BelvaBex.mainFrame,
							"Select how you want the file paths to be saved.", "Playlist Type",
							JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, "Absolute");
					// Closing the dialog returns CLOSED_OPTION (-1), which aborts without saving.
					if (response == JOptionPane.CLOSED_OPTION) {
						return;
					} else {
						// The response is the chosen option's index, so "Absolute Paths" passes 0
						// and "Relative Paths" passes 1 as the playlist type.
						new PlaylistSaveTask(list, new JFrame[] { BelvaBex.mainFrame }, response, destination).start();
					}
				}
			}
		});

		// keywords
		if (AppPrefs.getInstance().isAllowUpdates()) {
			// Each item in this submenu passes a different mode number, together with the whole
			// list, to ImageTree.updateKeywords.
			JMenu keywordMenu = new JMenu("Keywords");
			add(keywordMenu);

			// add new
			keywordMenu.add(new AbstractAction("Add New") {
				public void actionPerformed(ActionEvent e) {
					ImageTree.updateKeywords(null, 1, list);
				}
			});

			// remove existing
			keywordMenu.add(new AbstractAction("Remove Existing") {
				public void actionPerformed(ActionEvent e) {
					ImageTree.updateKeywords(null, 2, list);
				}
			});

			// replace all
			keywordMenu.add(new AbstractAction("Replace All") {
				public void actionPerformed(ActionEvent e) {
					ImageTree.updateKeywords(null, 0, list);
				}
			});
			add(keywordMenu);
		}

		// copy
		add(new AbstractAction("Copy") {
			public void actionPerformed(ActionEvent e) {
				new CopyTask(list, BelvaBex.mainFrame).start();
			}
		});

		// delete
		add(new AbstractAction("Delete") {
			public void actionPerformed(ActionEvent e) {
				// ask the user to confirm the deletion
				boolean fromDatabase = AppPrefs.getInstance().getDatabaseName().equals(BelvaBex.databaseName);
				Object[] options = { "Yes", "No" };
				String message = "Are you sure you want to delete " + list.size() + " files?";
				// The default button is "No". Only "Yes" (index 0, equal to YES_OPTION) starts the
				// delete, while "No" or closing the dialog does nothing.
				if (JOptionPane.showOptionDialog(BelvaBex.mainFrame, message, "Delete", JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE, null, options, options[1]) == JOptionPane.YES_OPTION) {
					new DeleteTask(list, new JFrame[] { BelvaBex.mainFrame }, fromDatabase).start();
				}
			}
		});

		// add any custom menu items
		if (BelvaBex.customMenuItems.size() > 0) {
			add(new JSeparator());
			// Each custom key gets its own action, and the final loop variable lets every action
			// apply its own key.
			for (final String key : (Set<String>) BelvaBex.customMenuItems.keySet()) {
				add(new AbstractAction(key) {
					public void actionPerformed(ActionEvent ae) {
						new ApplyKeyTask(list, key, BelvaBex.mainFrame).start();
					}
				});
			}
		}
	}

	/**
	 * Each call builds a new menu for the given items.
	 */
	public synchronized static JPopupMenu create(List items) {
		return new MultiImagePopup(items);
	}
}
