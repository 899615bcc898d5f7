/*
 * Shows one Filter as a label with Edit and Delete buttons, and passes this row to the listeners
 * of both buttons. edit() swaps the held Filter for a new one built from a dialog and relabels the
 * row, and delete() takes the row out of its container. getFilter() returns whichever Filter the
 * row holds at that moment.
 */
package belvabex;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** One row of a FilterPanel: a Filter (tag, condition, value) with Edit and Delete buttons. */
public class FilterEntry extends JPanel {
    /**
     * Replaced as a whole by edit() and never changed in place, so getFilter() always returns the
     * latest edit.
     */
    private Filter filter;
    private JLabel label;

    public FilterEntry(Filter filter) {
        super(new BorderLayout(5, 0));
        this.filter = filter;
        // The label is only a snapshot of filter.toString(), so any code that replaces the filter
        // must set the label text again.
        label = new JLabel(filter.toString());
        label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        add(label, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
        JButton editButton = new JButton("Edit");
        editButton.addActionListener(new FilterEditListener(this));
        buttons.add(editButton);
        JButton deleteButton = new JButton("Delete");
        deleteButton.addActionListener(new FilterDeleteListener(this));
        buttons.add(deleteButton);
        add(buttons, BorderLayout.EAST);
    }

    public final Filter getFilter() {
        return filter;
    }

    // lets the user change the tag, condition and value in a small dialog
    final void edit() {
        JTextField tagField = new JTextField(filter.tag, 15);
        JComboBox conditionBox = new JComboBox(FilterCondition.values());
        conditionBox.setSelectedItem(filter.fc);
        JTextField valueField = new JTextField(filter.value, 20);
        tagField.addMouseListener(new ContextMenuMouseListener());
        valueField.addMouseListener(new ContextMenuMouseListener());

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(tagField);
        panel.add(conditionBox);
        panel.add(valueField);

        int result = JOptionPane.showConfirmDialog(this, panel, "Edit Filter",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

        // Cancel, closing the dialog, or a tag that is blank after trimming all leave the row
        // unchanged; the value is kept exactly as typed, untrimmed.
        if (result == JOptionPane.OK_OPTION && tagField.getText().trim().length() > 0) {
            // Builds a fresh Filter rather than setting fields on the old one, so a Filter already
            // handed out by getFilter() is not altered.
            filter = new Filter(tagField.getText().trim(),
                    (FilterCondition) conditionBox.getSelectedItem(), valueField.getText());
            label.setText(filter.toString());
        }
    }

    // removes this row from its panel
    final void delete() {
        // With no parent (the row is already removed) nothing happens; revalidate and repaint make
        // the parent close the gap the row leaves.
        Container parent = getParent();
        if (parent != null) {
            parent.remove(this);
            parent.revalidate();
            parent.repaint();
        }
    }
}
