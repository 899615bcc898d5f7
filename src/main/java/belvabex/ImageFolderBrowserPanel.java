/*
 * Keeps an editable copy of the preferred folder paths in a list model. refresh() fills the model
 * from AppPrefs, and the buttons' listeners act on this panel. update() writes the model back,
 * sets BelvaBex.folder to its first entry and saves the preferences. addChosenFolders and
 * RemoveListener change only the model, so the preferences stay as they were until update() runs.
 */
package belvabex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The folders the tree is built from (Tools > Browse...): a list of the preferences' folders
 * with Add..., Remove, Reset (the preferences' folders again) and Apply (the list becomes them).
 */
public class ImageFolderBrowserPanel extends JPanel {
    /**
     * Holds String paths; update() and addChosenFolders cast the entries to String.
     */
    private DefaultListModel model = new DefaultListModel();
    private JList list = new JList(model);

    public ImageFolderBrowserPanel() {
        super(new BorderLayout(0, 5));
        JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.setPreferredSize(new Dimension(400, 200));
        add(scrollPane, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        JButton button = new JButton("Add...");
        button.addActionListener(new FolderBrowserActionListener(this));
        buttons.add(button);
        button = new JButton("Remove");
        button.addActionListener(new RemoveListener(this));
        buttons.add(button);
        button = new JButton("Reset");
        button.addActionListener(new FolderPanelRefreshListener(this));
        buttons.add(button);
        button = new JButton("Apply");
        button.addActionListener(new FolderPanelUpdateListener(this));
        buttons.add(button);
        add(buttons, BorderLayout.SOUTH);

        // Fills the model when the panel is built, so the dialog opens with the current preferred
        // folders.
        refresh();
    }

    /** The list shows the preferences' folders again. */
    public final void refresh() {
        // Clearing first makes Reset replace the list rather than add duplicates.
        model.clear();
        for (Iterator it = AppPrefs.getInstance().getFolders().iterator(); it.hasNext();) {
            model.addElement(it.next());
        }
    }

    /** The preferences' folders become the list. */
    public final void update() {
        AppPrefs prefs = AppPrefs.getInstance();
        // The folders are cleared and added again in list order, so the list order becomes the
        // preferences' order.
        prefs.clearFolders();
        for (int i = 0; i < model.size(); i++) {
            prefs.addFolder((String) model.get(i));
        }
        // The first entry in the list becomes BelvaBex.folder.
        BelvaBex.folder = (String) prefs.getFolders().get(0);
        AppPrefs.save(null);
    }

    /** Adds the folders the user chooses. */
    static void addChosenFolders(ImageFolderBrowserPanel panel) {
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle("Add Folders");
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setMultiSelectionEnabled(true);
        // The chooser opens in the selected folder when one is selected, and otherwise in
        // JFileChooser's default.
        if (panel.list.getSelectedValue() != null) {
            fc.setCurrentDirectory(new File((String) panel.list.getSelectedValue()));
        }
        // Cancelling the chooser adds nothing.
        if (fc.showOpenDialog(panel) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        for (File dir : fc.getSelectedFiles()) {
            String path = dir.getAbsolutePath();
            // Paths are compared as absolute strings, so choosing a folder that is already listed
            // adds no second copy; entries that are not existing directories are skipped.
            if (dir.isDirectory() && !panel.model.contains(path)) {
                panel.model.addElement(path);
            }
        }
    }

    /** Removes the selected folders from the list. */
    private static final class RemoveListener implements ActionListener {
        private ImageFolderBrowserPanel panel;

        RemoveListener(ImageFolderBrowserPanel panel) {
            this.panel = panel;
        }

        public final void actionPerformed(ActionEvent e) {
            // Every selected folder is removed, so several can go in one click; with nothing
            // selected the list stays the same.
            for (Object folder : panel.list.getSelectedValuesList()) {
                panel.model.removeElement(folder);
            }
        }
    }
}
