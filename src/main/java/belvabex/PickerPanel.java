/*
 * A form panel for entering a comma-separated list, using a text field and an optional
 * SelectionPanel that an "Advanced"/"Basic" link shows or hides. The text field holds the value
 * that getValue reads back. setValue pushes a value into both views. Whenever the selection panel
 * fires its "sc" property, the field is overwritten with that panel's selected text.
 */
package belvabex;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class PickerPanel extends JPanel implements PropertyChangeListener {
    protected JLabel jLabel1;
    protected JTextField jTextField1;
    protected JLabel linkLabel;
    protected SelectionPanel selectionPanel1;

    public PickerPanel(String subject) {
        this.jLabel1 = new JLabel();
        this.jTextField1 = new JTextField();
        this.selectionPanel1 = new SelectionPanel();
        this.linkLabel = new JLabel();
        this.setLayout(new GridBagLayout());
        // The subject is appended at the end of the constructor, giving for example "Enter a
        // comma-separated list of files".
        this.jLabel1.setText("Enter a comma-separated list of");
        GridBagConstraints labelConstraints;
        (labelConstraints = new GridBagConstraints()).gridx = 0;
        labelConstraints.gridy = 0;
        labelConstraints.anchor = GridBagConstraints.WEST;
        labelConstraints.insets = new Insets(0, 0, 5, 0);
        this.add(this.jLabel1, labelConstraints);
        // Sixty-five columns sets the field's preferred width, and the constraints below let it
        // stretch across the row.
        this.jTextField1.setColumns(65);
        GridBagConstraints fieldConstraints;
        (fieldConstraints = new GridBagConstraints()).gridx = 0;
        fieldConstraints.gridy = 1;
        fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        fieldConstraints.anchor = GridBagConstraints.WEST;
        fieldConstraints.weightx = 1.0D;
        fieldConstraints.insets = new Insets(5, 0, 5, 0);
        this.add(this.jTextField1, fieldConstraints);
        GridBagConstraints selectionConstraints;
        (selectionConstraints = new GridBagConstraints()).gridx = 0;
        // Rows are label 0, field 1, link 2 and selection panel 3; gridy fixes the order even
        // though components are added out of sequence, and only this row takes extra vertical
        // space.
        selectionConstraints.gridy = 3;
        selectionConstraints.fill = GridBagConstraints.BOTH;
        selectionConstraints.weightx = 1.0D;
        selectionConstraints.weighty = 1.0D;
        this.add(this.selectionPanel1, selectionConstraints);
        this.linkLabel.setText("<html><u>Advanced</u></html>");
        this.linkLabel.addMouseListener(new PickerMouseHandler(this));
        GridBagConstraints linkConstraints;
        (linkConstraints = new GridBagConstraints()).gridx = 0;
        linkConstraints.gridy = 2;
        linkConstraints.fill = GridBagConstraints.HORIZONTAL;
        linkConstraints.insets = new Insets(0, 0, 5, 0);
        this.add(this.linkLabel, linkConstraints);
        // Starts hidden so the panel opens in basic mode, matching the "Advanced" link text.
        this.selectionPanel1.setVisible(false);
        this.jLabel1.setText(this.jLabel1.getText() + " " + subject);
        // Registered only for the "sc" property, so other property changes of the selection panel
        // do not touch the text field.
        this.selectionPanel1.addPropertyChangeListener("sc", this);
        // Gives the text field its own mouse listener, separate from the link's handler.
        this.jTextField1.addMouseListener(new ContextMenuMouseListener());
    }

    public final void setValue(String value, int index) {
        // Both the selection panel and the text field receive the value, so the two views agree
        // whichever mode is showing.
        this.selectionPanel1.setSelectedIndex(index);
        this.selectionPanel1.setValue(value);
        this.jTextField1.setText(value);
    }

    public final void setOptions(List options) {
        this.selectionPanel1.setOptions(options);
    }

    public final String getValue() {
        return this.jTextField1.getText();
    }

    public void propertyChange(PropertyChangeEvent event) {
        // Any "sc" change replaces whatever the user had typed in the field.
        this.jTextField1.setText(this.selectionPanel1.getSelectedText());
    }

    // Switches between the basic text entry and the advanced selection panel
    static void toggleAdvanced(PickerPanel panel) {
        // The label is chosen from the state before toggling: if the panel is visible it is about
        // to be hidden, so the link reads "Advanced" again.
        String text = panel.selectionPanel1.isVisible() ? "<html><u>Advanced</u></html>"
                : "<html><u>Basic</u></html>";
        panel.selectionPanel1.setVisible(!panel.selectionPanel1.isVisible());
        panel.linkLabel.setText(text);
        // Repacking resizes the window to fit the shown or hidden panel; the panel must already be
        // inside a window, or getWindowAncestor returns null and this throws.
        SwingUtilities.getWindowAncestor(panel).pack();
    }

    static void showHandCursor(PickerPanel panel) {
        panel.linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    static void showDefaultCursor(PickerPanel panel) {
        panel.linkLabel.setCursor(Cursor.getDefaultCursor());
    }
}
