/*
 * Builds a form of rows, each a right-aligned label, a field and an optional Browse button, filled
 * from the current BelvaBex globals and AppPrefs. The controls hold the user's edits until read:
 * the package-visible ones directly, the private ones through getters that turn blank text into
 * null. Each Browse button opens a JFileChooser seeded with its field's path and writes the chosen
 * absolute path back into that field.
 */
package belvabex;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The Preferences panel (BelvaBex.showPreferences); ConfigApplyTask applies what it holds.
 */
public class Configuration extends JPanel {
    /**
     * Package-visible controls are read directly; the private ones below are read only through the
     * getters.
     */
    JTextField widthField;
    JTextField heightField;
    JTextField slideshowField;
    JTextField extField;
    JTextField gfxMagicField;
    JCheckBox exportExifCB;
    JCheckBox exportSizeCB;
    JCheckBox applyPainterCB;
    JComboBox dbComboBox;
    JCheckBox allowUpdatesCB;
    JCheckBox nativeChooserCB;
    JCheckBox saveFiltersCB;
    JCheckBox useCacheCB;
    JCheckBox subFoldersCB;
    private JCheckBox backupDisabledCB;
    private JCheckBox sortTreeCB;
    private JCheckBox scanFoldersCB;
    private JTextField exportDirField;
    private JTextField folderField;
    private JTextField exiftoolField;
    private JComboBox tbComboBox;

    public Configuration() {
        super(new GridBagLayout());
        AppPrefs prefs = AppPrefs.getInstance();

        widthField = new JTextField(String.valueOf(BelvaBex.exportWidth), 6);
        heightField = new JTextField(String.valueOf(BelvaBex.exportHeight), 6);
        exportSizeCB = new JCheckBox("Original Size", BelvaBex.exportOriginalSize);
        exportExifCB = new JCheckBox("Export EXIF", BelvaBex.exportExif);
        applyPainterCB = new JCheckBox("Apply Painter", BelvaBex.applyPainter);
        // A null preference shows as an empty field, and text() turns an empty field back into
        // null.
        exportDirField = new JTextField(prefs.getDefaultExportDir() == null ? "" : prefs.getDefaultExportDir(), 24);
        slideshowField = new JTextField(String.valueOf(BelvaBex.slideshowDelay), 6);
        extField = new JTextField(BelvaBex.fileTypes == null ? "" : BelvaBex.fileTypes, 24);
        // Joins the types with commas and no spaces, e.g. [jpg, png] becomes "jpg,png".
        gfxMagicField = new JTextField(String.join(",", (ArrayList<String>) BelvaBex.gfxMagickFileTypes), 24);
        // The current folder wins, else the first saved folder, else an empty field.
        folderField = new JTextField(BelvaBex.folder != null ? BelvaBex.folder
                : prefs.getFolders().isEmpty() ? "" : (String) prefs.getFolders().get(0), 24);
        exiftoolField = new JTextField(BelvaBex.exifToolFile == null ? "" : BelvaBex.exifToolFile.getAbsolutePath(), 24);
        dbComboBox = new JComboBox(prefs.getDbNames().toArray());
        // Editable, so a catalog name not yet in the list can be typed in.
        dbComboBox.setEditable(true);
        dbComboBox.setSelectedItem(prefs.getCurrentDB());
        tbComboBox = new JComboBox(new String[] { "Horizontal", "Vertical" });
        // Index 1 is Vertical, the same mapping getTbOrientation reads back.
        tbComboBox.setSelectedIndex(BelvaBex.toolBar.getOrientation() == SwingConstants.VERTICAL ? 1 : 0);

        subFoldersCB = new JCheckBox("Search Sub Folders", prefs.isSearchSubFolders());
        scanFoldersCB = new JCheckBox("Scan Folders", prefs.isScanFolders());
        sortTreeCB = new JCheckBox("Sort Tree", prefs.isSortTree());
        saveFiltersCB = new JCheckBox("Save Filters", prefs.isSaveFilters());
        useCacheCB = new JCheckBox("Cache Thumbnails", prefs.isUseCache());
        nativeChooserCB = new JCheckBox("Native File Chooser", prefs.isUseNativeChooser());
        // Inverted: checked means the backup preference is off.
        backupDisabledCB = new JCheckBox("Disable Backup Files", !prefs.isBackup());
        allowUpdatesCB = new JCheckBox("Allow Updates", prefs.isAllowUpdates());

        JPanel exportPanel = new JPanel(new GridLayout(1, 0));
        exportPanel.add(exportSizeCB);
        exportPanel.add(exportExifCB);
        exportPanel.add(applyPainterCB);
        JPanel optionsPanel = new JPanel(new GridLayout(0, 2));
        optionsPanel.add(subFoldersCB);
        optionsPanel.add(scanFoldersCB);
        optionsPanel.add(sortTreeCB);
        optionsPanel.add(saveFiltersCB);
        optionsPanel.add(useCacheCB);
        optionsPanel.add(nativeChooserCB);
        optionsPanel.add(backupDisabledCB);
        optionsPanel.add(allowUpdatesCB);

        // row++ gives each call its own gridy, so rows appear top to bottom in call order.
        int row = 0;
        addRow(row++, "Export Width:", widthField, null);
        addRow(row++, "Export Height:", heightField, null);
        addRow(row++, "Export:", exportPanel, null);
        addRow(row++, "Export Folder:", exportDirField, browseButton(exportDirField, JFileChooser.DIRECTORIES_ONLY));
        addRow(row++, "Slideshow Delay (sec):", slideshowField, null);
        addRow(row++, "File Types:", extField, null);
        addRow(row++, "GraphicsMagick Types:", gfxMagicField, null);
        addRow(row++, "Image Folder:", folderField, browseButton(folderField, JFileChooser.DIRECTORIES_ONLY));
        addRow(row++, "ExifTool:", exiftoolField, browseButton(exiftoolField, JFileChooser.FILES_ONLY));
        addRow(row++, "Catalog:", dbComboBox, null);
        addRow(row++, "Toolbar:", tbComboBox, null);
        addRow(row++, "Options:", optionsPanel, null);
    }

    /**
     * Column 0 holds the label and column 1 the field, which alone has weightx and so takes any
     * extra width; column 2 holds the optional extra with no right inset. A null extra leaves
     * column 2 empty for that row.
     */
    private void addRow(int row, String label, JComponent field, JComponent extra) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 0, 5, 5);
        add(new JLabel(label), gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = row;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1.0D;
        gbc.insets = new Insets(0, 0, 5, 5);
        add(field, gbc);

        if (extra != null) {
            gbc = new GridBagConstraints();
            gbc.gridx = 2;
            gbc.gridy = row;
            gbc.insets = new Insets(0, 0, 5, 0);
            add(extra, gbc);
        }
    }

    /**
     * Each button gets its own listener, bound to one field and one chooser mode.
     */
    private JButton browseButton(JTextField field, int mode) {
        JButton button = new JButton("Browse...");
        button.addActionListener(new BrowseListener(this, field, mode));
        return button;
    }

    /**
     * Trimmed text, or null when blank: "  " gives null, so the getters never return an empty
     * string.
     */
    private static String text(JTextField field) {
        String s = field.getText().trim();
        return s.isEmpty() ? null : s;
    }

    public final File getExiftoolFile() {
        String path = text(exiftoolField);
        // No existence check is made; a blank field simply means no ExifTool file.
        return path == null ? null : new File(path);
    }

    public final String getFolder() {
        return text(folderField);
    }

    public final int getTbOrientation() {
        // Any index other than 1 counts as horizontal.
        return tbComboBox.getSelectedIndex() == 1 ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL;
    }

    public final ArrayList getFilters() {
        // null when Save Filters is unchecked; otherwise the filters currently held by BelvaBex.
        return saveFiltersCB.isSelected() ? BelvaBex.getFilters() : null;
    }

    public final boolean isBackupDisabled() {
        return backupDisabledCB.isSelected();
    }

    public final boolean isSortTree() {
        return sortTreeCB.isSelected();
    }

    public final boolean isScanFolders() {
        return scanFoldersCB.isSelected();
    }

    public final String getDefaultExportDir() {
        return text(exportDirField);
    }

    /** A Browse button: chooses a file or folder into its field. */
    private static final class BrowseListener implements ActionListener {
        private Configuration panel;
        private JTextField field;
        private int mode;

        BrowseListener(Configuration panel, JTextField field, int mode) {
            this.panel = panel;
            this.field = field;
            this.mode = mode;
        }

        /**
         * A new chooser on each click; the field's current path, if any, preselects the file.
         */
        public final void actionPerformed(ActionEvent e) {
            JFileChooser fc = new JFileChooser();
            fc.setFileSelectionMode(mode);
            String path = text(field);
            if (path != null) {
                fc.setSelectedFile(new File(path));
            }
            // Cancelling or closing the chooser leaves the field unchanged.
            if (fc.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION && fc.getSelectedFile() != null) {
                field.setText(fc.getSelectedFile().getAbsolutePath());
            }
        }
    }
}
