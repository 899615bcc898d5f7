/*
 * Builds the editor form for one custom tree tag: a tag-name field and a tag-value field, an
 * explanatory label and an embedded MainFilterPanel, all placed in a GridBagLayout. The
 * constructor fills the fields from its arguments. The getters read whatever the fields and filter
 * panel hold when they are called.
 */
package belvabex;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CustomTagPanel extends JPanel {
    private JTextField customTagField;
    private JLabel jLabel1;
    private JLabel jLabel3;
    private JTextField jTextField2;
    private MainFilterPanel filterPanel;
    private JLabel tagValueLabel;

    public CustomTagPanel(String customTag, String tagValue) {
        super();
        jLabel1 = new JLabel();
        customTagField = new JTextField();
        tagValueLabel = new JLabel();
        jTextField2 = new JTextField();
        filterPanel = new MainFilterPanel();
        jLabel3 = new JLabel();

        setLayout(new GridBagLayout());

        jLabel1.setText("Custom Tag:");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 0, 5, 5);
        add(jLabel1, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 5, 0);
        add(customTagField, gbc);

        tagValueLabel.setText("Tag Value:");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 0, 0, 5);
        add(tagValueLabel, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        add(jTextField2, gbc);

        // Only the filter panel gets weight 1.0 on both axes, so it takes all extra space when the
        // dialog grows, while the text fields only stretch horizontally.
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0D;
        gbc.weighty = 1.0D;
        gbc.insets = new Insets(10, 0, 0, 0);
        add(filterPanel, gbc);

        jLabel3.setText("The \"Tag Value\" will be displayed in the tree if the following filter is true.");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        // Although added after the filter panel, this label sits in row 2, between the value row
        // and the filter in row 3, because GridBagLayout places by gridy and not by add order.
        gbc.gridy = 2;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(15, 0, 0, 0);
        add(jLabel3, gbc);

        // A null argument leaves the matching field at its initial empty text.
        if (customTag != null) {
            customTagField.setText(customTag);
        }

        if (tagValue != null) {
            jTextField2.setText(tagValue);
        }
        
        // Each field gets its own listener instance.
        customTagField.addMouseListener(new ContextMenuMouseListener());
        jTextField2.addMouseListener(new ContextMenuMouseListener());
    }

    /**
     * Delegates straight to the filter panel, so the filter is held and edited only there.
     */
    public final void setFilter(ArrayList filter) {
        filterPanel.setFilters(filter);
    }

    public final ArrayList getFilter() {
        return filterPanel.getFilters();
    }

    /**
     * Returns the field's current text, which may differ from the value given to the constructor.
     */
    public final String getCustomTag() {
        return customTagField.getText();
    }

    public final String getTagValue() {
        return jTextField2.getText();
    }
}
