/*
 * Builds one tab of filter rows. The entry line at the bottom turns a tag, condition and value
 * into a FilterEntry row, stacked in a vertical box inside a scroll pane. setFilters loads a saved
 * state by replacing every row and setting both radio groups. getFilters reads the rows back as
 * fresh Filter copies stamped with this tab's choices. The notFirst flag is set at construction
 * and cleared by reset(); it decides whether the AND/OR line shows and whether its choice counts.
 */
package belvabex;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * One tab of the Filters dialog: rows of FilterEntry matched all or any, joined by
 * AND/OR to the previous tab's filter, and an entry line that adds a row.
 */
public class FilterPanel extends JPanel implements ActionListener {
    private boolean notFirst;
    private JRadioButton matchAllButton;
    private JRadioButton matchAnyButton;
    private JRadioButton andButton;
    private JRadioButton orButton;
    private JPanel prevPanel;
    /**
     * Holds only FilterEntry components, because getFilters casts every child to FilterEntry.
     */
    private JPanel rowsPanel;
    private JTextField tagField;
    private JComboBox conditionBox;
    private JTextField valueField;

    public FilterPanel(boolean notFirst) {
        this.notFirst = notFirst;
        setLayout(new GridBagLayout());

        prevPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        andButton = new JRadioButton("AND with previous filter", true);
        orButton = new JRadioButton("OR with previous filter");
        group(prevPanel, andButton, orButton);
        // The first tab has no previous filter, so its AND/OR line stays hidden.
        prevPanel.setVisible(notFirst);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        add(prevPanel, gbc);

        JPanel matchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        matchAllButton = new JRadioButton("Match all", true);
        matchAnyButton = new JRadioButton("Match any");
        group(matchPanel, matchAllButton, matchAnyButton);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        add(matchPanel, gbc);

        rowsPanel = new JPanel();
        rowsPanel.setLayout(new BoxLayout(rowsPanel, BoxLayout.Y_AXIS));
        JPanel rowsHolder = new JPanel(new BorderLayout());
        // Placing the rows at NORTH keeps them at their preferred height at the top, instead of
        // stretching them to fill the scroll pane.
        rowsHolder.add(rowsPanel, BorderLayout.NORTH);
        JScrollPane scrollPane = new JScrollPane(rowsHolder);
        scrollPane.setPreferredSize(new Dimension(520, 150));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.BOTH;
        // The row area is the only part with weight, so it takes all the extra space when the
        // dialog grows.
        gbc.weightx = 1.0D;
        gbc.weighty = 1.0D;
        add(scrollPane, gbc);

        JPanel entryPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        entryPanel.setBorder(BorderFactory.createTitledBorder("Tag, condition, value"));
        tagField = new JTextField(12);
        conditionBox = new JComboBox(FilterCondition.values());
        valueField = new JTextField(15);
        JButton addButton = new JButton("Add");
        addButton.addActionListener(this);
        valueField.addActionListener(this);
        entryPanel.add(tagField);
        entryPanel.add(conditionBox);
        entryPanel.add(valueField);
        entryPanel.add(addButton);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 0, 0, 0);
        add(entryPanel, gbc);

        tagField.addMouseListener(new ContextMenuMouseListener());
        valueField.addMouseListener(new ContextMenuMouseListener());
    }

    /**
     * The ButtonGroup lets only one of the two buttons be selected; the strut puts 10 pixels
     * between them.
     */
    private static void group(JPanel panel, JRadioButton first, JRadioButton second) {
        ButtonGroup group = new ButtonGroup();
        group.add(first);
        group.add(second);
        panel.add(first);
        panel.add(Box.createHorizontalStrut(10));
        panel.add(second);
    }

    // Add button (or Enter in the value field): the entry line becomes a row
    public void actionPerformed(ActionEvent e) {
        String tag = tagField.getText().trim();
        // A blank tag adds nothing and keeps the entry line as it is, so the user can correct it.
        if (tag.length() == 0) {
            JOptionPane.showMessageDialog(this, "Enter a tag.");
            return;
        }
        addRow(new Filter(tag, (FilterCondition) conditionBox.getSelectedItem(), valueField.getText()));
        // After a row is added, the entry line is cleared and the condition goes back to the first
        // FilterCondition value.
        tagField.setText("");
        valueField.setText("");
        conditionBox.setSelectedIndex(0);
    }

    private void addRow(Filter filter) {
        rowsPanel.add(new FilterEntry(filter));
        rowsPanel.revalidate();
        rowsPanel.repaint();
    }

    /**
     * Each element must be a Filter, and the row keeps that same object. A null or empty list
     * leaves the tab with no rows.
     */
    public final void setFilters(boolean matchAll, boolean andWithPrev, ArrayList list) {
        (matchAll ? matchAllButton : matchAnyButton).setSelected(true);
        (andWithPrev ? andButton : orButton).setSelected(true);
        // Clearing first makes loading replace the rows instead of appending to them.
        rowsPanel.removeAll();
        if (list != null) {
            for (Object obj : list) {
                addRow((Filter) obj);
            }
        }
        rowsPanel.revalidate();
        rowsPanel.repaint();
    }

    /** the rows as Filters carrying this tab's match and AND/OR choices; null when there are none */
    public final ArrayList getFilters() {
        ArrayList list = new ArrayList();
        for (Component c : rowsPanel.getComponents()) {
            Filter f = ((FilterEntry) c).getFilter();
            // Copies each row's Filter, so setting the two flags below leaves the row's own Filter
            // unchanged.
            Filter filter = new Filter(f.tag, f.fc, f.value);
            filter.matchAll = matchAllButton.isSelected();
            // On a first tab this is false even though "AND" is selected by default; for example,
            // a tab made with notFirst false returns false here.
            filter.andWithPrevFilter = notFirst && andButton.isSelected();
            list.add(filter);
        }
        // Callers get null, not an empty list, when the tab has no rows.
        return list.size() > 0 ? list : null;
    }

    // this tab became the first one (the tab before it was closed): no previous filter to join
    public final void reset() {
        // After this, getFilters writes false for andWithPrevFilter whatever the buttons show, and
        // the AND default is selected again.
        notFirst = false;
        andButton.setSelected(true);
        prevPanel.setVisible(false);
    }
}
