/*
 * Lays out the catalog importer's options in one column: delete and filter check boxes, an
 * underlined link label, and a tag selection list that starts hidden. The static helpers toggle
 * the list and switch the link's cursor. Toggling marks the list as seen. Only after that does
 * getIndexedTags return the selection; until then it returns null so the caller keeps the stored
 * preference.
 */
package belvabex;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/** the Catalog Importer's options; the indexed tags are behind the "Advanced" link */
public class DBPanel extends JPanel {
    private JCheckBox deleteBox;
    private JCheckBox filterBox;
    private JLabel linkLabel;
    private SelectionPanel selectionPanel;
    private boolean advancedShown;

    public DBPanel() {
        AppPrefs prefs = AppPrefs.getInstance();
        // Always starts unchecked; only the filter box is preset from the preferences.
        deleteBox = new JCheckBox("Delete Existing Catalog");
        filterBox = new JCheckBox("Apply Filters", prefs.isFilterDB());
        linkLabel = new JLabel("<html><u>Advanced</u></html>");
        selectionPanel = new SelectionPanel();
        setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        add(deleteBox, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        add(filterBox, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10, 4, 5, 0);
        add(linkLabel, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0D;
        gbc.weighty = 1.0D;
        // The only row with weights, so the tag list takes any extra space when shown.
        add(selectionPanel, gbc);

        ArrayList indexed = prefs.getIndexedTags();
        // No stored choice: every known tag starts selected.
        if (indexed == null) {
            indexed = BelvaBex.tagNames;
        }
        // The options are all tag names; the value is the preselected subset as one
        // comma-separated string.
        selectionPanel.setOptions(BelvaBex.tagNames);
        selectionPanel.setValue(join(indexed));
        selectionPanel.setVisible(false);
        linkLabel.setToolTipText("Tags stored in the catalog");
        linkLabel.addMouseListener(new DBPanelMouseListener(this));
    }

    /**
     * Comma-joins with no spaces, e.g. [Make, Model] gives "Make,Model"; an empty list gives an
     * empty string.
     */
    private static String join(ArrayList list) {
        StringBuilder sb = new StringBuilder();
        for (Object o : list) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(o);
        }
        return sb.toString();
    }

    public final boolean isDeleteExisting() {
        return deleteBox.isSelected();
    }

    public final boolean isFilterDB() {
        return filterBox.isSelected();
    }

    /** the tags to index, or null when the Advanced list was never shown (the preference stays) */
    public final ArrayList getIndexedTags() {
        if (!advancedShown) {
            return null;
        }
        // Splits the selection on commas into a new, modifiable list.
        return new ArrayList(Arrays.asList(AppUtils.split(selectionPanel.getSelectedText(), ',')));
    }

    // Switches between the basic options and the indexed tag list
    static void toggleAdvanced(DBPanel panel) {
        // The label names the view the next click switches to.
        String text = panel.selectionPanel.isVisible() ? "<html><u>Advanced</u></html>"
                : "<html><u>Basic</u></html>";
        panel.selectionPanel.setVisible(!panel.selectionPanel.isVisible());
        // Set on either toggle and never cleared, so hiding the list again still returns its
        // selection.
        panel.advancedShown = true;
        panel.linkLabel.setText(text);
        // Repacks the enclosing window so it grows or shrinks with the list.
        SwingUtilities.getWindowAncestor(panel).pack();
    }

    static void showHandCursor(DBPanel panel) {
        panel.linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    static void showDefaultCursor(DBPanel panel) {
        panel.linkLabel.setCursor(Cursor.getDefaultCursor());
    }
}
