/*
 * Builds the right-click menu of the image tree. Each mouse press and release goes to showPopup,
 * which acts only on the platform's popup trigger, selects the row under the pointer and fills a
 * fresh JPopupMenu. A file node gets a single Map item whose OpenStreetMap link comes from mapUrl.
 * Any other node gets the group items of addGroupItems. The items do no work when the menu is
 * built: they hand the chosen node to tasks and ImageTree methods, which run only when the item is
 * picked.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** the tree's popup menu: on a group or the root, or Map on a file with a GPS position */
final class ImageTreeMouseListener extends MouseAdapter {
    /**
     * Set once by the constructor; its path lookup, selection and choosers serve every menu this
     * listener builds.
     */
    private ImageTree tree;

    ImageTreeMouseListener(ImageTree tree) {
        this.tree = tree;
    }

    /**
     * Both press and release are passed on because platforms differ in which of the two is the
     * popup trigger; showPopup drops the other one.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        showPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        showPopup(e);
    }

    private void showPopup(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        // A click outside any row gives null, and then no menu is shown.
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if (path == null) {
            return;
        }
        // The row under the pointer is selected first, so the highlighted row is the node the
        // menu's items act on.
        tree.setSelectionPath(path);
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        JPopupMenu popup = new JPopupMenu();
        if (node.getUserObject() instanceof FileRecord) {
            final String url = mapUrl((FileRecord) node.getUserObject());
            // A file without a readable GPS position gets no menu at all, not an empty one.
            if (url == null) {
                return;
            }
            popup.add(new AbstractAction("Map") {
                public void actionPerformed(ActionEvent ae) {
                    MainPane.getInstance().showBrowser(url);
                }
            });
        } else {
            addGroupItems(popup, node);
        }
        popup.show(tree, e.getX(), e.getY());
    }

    /** the OpenStreetMap page of the file's GPS position, or null when it has none */
    private static String mapUrl(FileRecord rec) {
        try {
            // -n asks ExifTool for plain decimal numbers and -s3 for bare values, one per line, so
            // response[0] is the latitude and response[1] the longitude. For example, 48.8584 and
            // 2.2945 give ?mlat=48.8584&mlon=2.2945#map=15/48.8584/2.2945, a marker at zoom 15.
            ExecResult result = AppUtils.runExifTool("-n", "-s3", "-GPSLatitude", "-GPSLongitude",
                    new File(rec.path, rec.name).getAbsolutePath());
            // A failed run, or fewer than two lines because the file lacks one of the tags, means
            // there is no position.
            if (result.returnCode != 0 || result.response.length < 2) {
                return null;
            }
            double lat = Double.parseDouble(result.response[0].trim());
            double lon = Double.parseDouble(result.response[1].trim());
            return "https://www.openstreetmap.org/?mlat=" + lat + "&mlon=" + lon + "#map=15/" + lat + "/" + lon;
        } catch (IOException | NumberFormatException ex) {
            // An ExifTool I/O failure or a non-numeric line also yields null, which hides the
            // menu.
            return null;
        }
    }

    private void addGroupItems(JPopupMenu popup, final DefaultMutableTreeNode node) {
        // BelvaBex is initialized before the group items are built; the check skips this on later
        // menus.
        if (!BelvaBex.isInitialized()) {
            BelvaBex.initialize();
        }
        popup.add(new AbstractAction("Slideshow") {
            public void actionPerformed(ActionEvent ae) {
                tree.startSlideShow(node, null, null, false);
            }
        });
        popup.add(new AbstractAction("Export") {
            public void actionPerformed(ActionEvent ae) {
                // The chooser starts in the preferred export folder, and the picked folder is
                // remembered before the export task starts.
                File dir = tree.chooseDestinationFolder(
                        BelvaBex.toDirectory(AppPrefs.getInstance().getDefaultExportDir()));
                if (dir != null) {
                    BelvaBex.rememberFile(dir);
                    new ExportTask(node, new JFrame[] { BelvaBex.mainFrame }, dir).start();
                }
            }
        });
        popup.add(new AbstractAction("Create Playlist") {
            public void actionPerformed(ActionEvent ae) {
                File file = tree.choosePlaylistFile();
                if (file == null) {
                    return;
                }
                // The dialog returns the index of the clicked option, 0 for absolute and 1 for
                // relative, which is passed on as the playlist mode. Closing the dialog gives
                // CLOSED_OPTION and saves nothing.
                Object[] options = { "Absolute Paths", "Relative Paths" };
                int response = JOptionPane.showOptionDialog(BelvaBex.mainFrame,
                        "Select how you want the file paths to be saved.", "Playlist Type",
                        JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, "Absolute");
                if (response != JOptionPane.CLOSED_OPTION) {
                    new PlaylistSaveTask(node, new JFrame[] { BelvaBex.mainFrame }, response, file).start();
                }
            }
        });
        // Keyword edits are offered only when the preferences allow updates.
        if (AppPrefs.getInstance().isAllowUpdates()) {
            JMenu keywordMenu = new JMenu("Keywords");
            String[] titles = { "Replace All", "Add New", "Remove Existing" };
            // The ops are listed as 1, 2, 0, and each item is titled by titles[op], so the menu
            // reads Add New (op 1), Remove Existing (op 2), Replace All (op 0).
            for (final int op : new int[] { 1, 2, 0 }) {
                keywordMenu.add(new AbstractAction(titles[op]) {
                    public void actionPerformed(ActionEvent ae) {
                        ImageTree.updateKeywords(node, op, null);
                    }
                });
            }
            popup.add(keywordMenu);
        }
        // the charts count the sub-groups
        if (node.getChildCount() > 0 && ((DefaultMutableTreeNode) node.getFirstChild()).getUserObject() instanceof String) {
            // Reached only when the first child's user object is a String; a node holding files,
            // or one without children, gets no charts.
            popup.add(new AbstractAction("Bar Chart") {
                public void actionPerformed(ActionEvent ae) {
                    ImageTree.showCategoryChart(node);
                }
            });
            popup.add(new AbstractAction("Pie Chart") {
                public void actionPerformed(ActionEvent ae) {
                    ImageTree.showPieChart(node);
                }
            });
        }
        // A separator and then one item per key of BelvaBex.customMenuItems are added; each item
        // starts an ApplyKeyTask for this node with its key.
        if (BelvaBex.customMenuItems.size() > 0) {
            popup.addSeparator();
            for (final String key : (Set<String>) BelvaBex.customMenuItems.keySet()) {
                popup.add(new AbstractAction(key) {
                    public void actionPerformed(ActionEvent ae) {
                        new ApplyKeyTask(node, key, BelvaBex.mainFrame).start();
                    }
                });
            }
        }
    }
}
