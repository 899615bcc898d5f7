/*
 * A two-list chooser: options not yet chosen on the left, the ordered choice on the right. Every
 * change of the choice goes through setChosen, which removes duplicates, refills the chosen model,
 * rebuilds the left list with fillAvailable and fires the "sc" property change with the old and
 * new comma-separated text. setValue stores the text that Reset returns to. The static
 * moveSelected, searchAvailable and resetChosen take the panel as an argument and work on its
 * private state.
 */
package belvabex;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Two lists: the available options and the chosen ones (in order, e.g. the tree levels).
 * The arrow buttons (or a double-click) move items between them, Enter in the search
 * field narrows the available list, Reset restores the value last set.
 */
public class SelectionPanel extends JPanel {
    /**
     * Package-visible because moveSelected tells the direction of a move by comparing the event
     * source with rightButton.
     */
    JButton leftButton;
    JButton rightButton;
    private JButton resetButton;
    private JTextField searchField;
    private JList availableList;
    private JList chosenList;
    private FastListModel availableModel;
    private FastListModel chosenModel;
    /**
     * Rebuilt by fillAvailable: the options that are neither chosen nor filtered out by the search
     * text.
     */
    private ArrayList available = new ArrayList();
    private ArrayList chosen = new ArrayList();
    private List options = new ArrayList();
    /**
     * The comma-separated text last given to setValue; Reset returns the choice to it.
     */
    private String value = "";
    /**
     * The row to reselect in the chosen list; -1 selects nothing.
     */
    private int selectedIndex = -1;

    public SelectionPanel() {
        setLayout(new GridBagLayout());
        availableModel = new FastListModel();
        chosenModel = new FastListModel();
        availableList = new JList(availableModel);
        chosenList = new JList(chosenModel);
        // The prototype text fixes the cell width and height, so the lists are not measured item
        // by item.
        availableList.setPrototypeCellValue("ExifToolTagNameXXXXXXXX");
        chosenList.setPrototypeCellValue("ExifToolTagNameXXXXXXXX");
        searchField = new JTextField();
        rightButton = new JButton(">");
        leftButton = new JButton("<");
        resetButton = new JButton("Reset");

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        add(new JLabel("Available (Enter to search):"), gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        add(new JLabel("Selected (in order):"), gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 0, 5, 0);
        add(searchField, gbc);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridheight = 3;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0.5D;
        gbc.weighty = 1.0D;
        add(scroll(availableList), gbc);

        gbc = new GridBagConstraints();
        // The chosen list starts one row higher than the available one, beside the search field,
        // and spans the four rows down to the Reset button.
        gbc.gridx = 2;
        gbc.gridy = 1;
        gbc.gridheight = 4;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0.5D;
        gbc.weighty = 1.0D;
        add(scroll(chosenList), gbc);

        JButton[] buttons = { rightButton, leftButton, resetButton };
        // The buttons stack in the middle column in rows 2 to 4, level with the available list.
        for (int i = 0; i < buttons.length; i++) {
            gbc = new GridBagConstraints();
            gbc.gridx = 1;
            gbc.gridy = 2 + i;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(5, 5, 5, 5);
            add(buttons[i], gbc);
        }
        rightButton.setToolTipText("Add the selected tags");
        leftButton.setToolTipText("Remove the selected tags");
        resetButton.setToolTipText("Restore the previous selection");

        rightButton.addActionListener(new SelectionActionHandler(this));
        leftButton.addActionListener(new SelectionActionHandler(this));
        searchField.addActionListener(new SelectionSearchHandler(this));
        resetButton.addActionListener(new SelectionResetHandler(this));
        availableList.addMouseListener(new RightButtonDoubleClick(this));
        chosenList.addMouseListener(new LeftButtonDoubleClick(this));
        searchField.addMouseListener(new ContextMenuMouseListener());
    }

    private static JScrollPane scroll(JList list) {
        JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.setPreferredSize(new Dimension(220, 200));
        return scrollPane;
    }

    public final void setOptions(List list) {
        // The list is copied, so later changes to the caller's list don't reach the panel; null
        // counts as no options.
        options = list == null ? new ArrayList() : new ArrayList(list);
        fillAvailable();
    }

    // the row of the chosen list selected when a value is set
    public final void setSelectedIndex(int index) {
        selectedIndex = index;
        // An out-of-range index is still stored, and it applies after a later setValue makes the
        // list long enough.
        if (index >= 0 && index < chosen.size()) {
            chosenList.setSelectedIndex(index);
        }
    }

    public final void setValue(String csv) {
        value = csv == null ? "" : csv;
        setChosen(AppUtils.split(value, ','));
        // setChosen clears the selection, so the stored row is reapplied afterwards.
        setSelectedIndex(selectedIndex);
    }

    public final String getSelectedText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chosen.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(chosen.get(i));
        }
        return sb.toString();
    }

    private void setChosen(Object[] items) {
        String old = getSelectedText();
        HashSet seen = new HashSet();
        chosen = new ArrayList();
        for (Object item : items) {
            // Keeps the first occurrence of each item, so Make,Model,Make becomes Make,Model.
            if (seen.add(item)) {
                chosen.add(item);
            }
        }
        chosenList.clearSelection();
        chosenModel.setItems(chosen);
        fillAvailable();
        // firePropertyChange stays silent when the old and new text are equal, so listeners hear
        // only real changes.
        firePropertyChange("sc", old, getSelectedText());
    }

    // options not chosen yet, narrowed by the search text
    private void fillAvailable() {
        // The search is a case-insensitive substring test. With options Make, Model and LensModel,
        // Make chosen and the text mod, the list shows Model and LensModel.
        String search = searchField.getText().trim().toLowerCase();
        HashSet taken = new HashSet(chosen);
        available = new ArrayList();
        for (Object option : options) {
            if (!taken.contains(option)
                    && (search.length() == 0 || option.toString().toLowerCase().contains(search))) {
                available.add(option);
            }
        }
        availableList.clearSelection();
        availableModel.setItems(available);
    }

    // moves the selected items from one list to the other
    static void moveSelected(SelectionPanel panel, ActionEvent e) {
        // Editing a copy leaves panel.chosen unchanged until setChosen has read the old text, so
        // the change event carries the real old value.
        ArrayList chosen = new ArrayList(panel.chosen);
        if (e.getSource() == panel.rightButton) {
            // Added items go to the end in their list order; any event source other than
            // rightButton removes items instead.
            chosen.addAll(panel.availableList.getSelectedValuesList());
        } else {
            chosen.removeAll(new HashSet(panel.chosenList.getSelectedValuesList()));
        }
        panel.setChosen(chosen.toArray());
    }

    // Enter in the search field narrows the available options
    static void searchAvailable(SelectionPanel panel, ActionEvent e) {
        panel.fillAvailable();
        // The first match is selected, so a following > adds it at once.
        if (panel.available.size() > 0) {
            panel.availableList.setSelectedIndex(0);
        }
    }

    static void resetChosen(SelectionPanel panel) {
        // The search is cleared first, so the fillAvailable inside setChosen shows every option
        // that is not in the restored choice.
        panel.searchField.setText("");
        panel.setChosen(AppUtils.split(panel.value, ','));
    }
}
