/*
 * Opens the Set Tags dialog, from the menu or with Shift+Alt+T. The dialog holds a PickerPanel
 * that lists the known tag names followed by the custom tags in sorted order. A PickerSettingsTask
 * starts to apply the picked value only when the user confirms and BelvaBex.validateTags accepts
 * it. Cancel or a rejected value changes nothing.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/** Chooses the tags the tree groups by (one tree level per tag). */
public class SetTagAction extends AbstractAction {

    public SetTagAction() {
        super("Set Tags...");
        putValue(MNEMONIC_KEY, KeyEvent.VK_T);
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK));
        putValue(SMALL_ICON, AppUtils.loadIcon(this, "tag.png", ""));
        putValue(SHORT_DESCRIPTION, "Set Tags");
    }

    public void actionPerformed(ActionEvent e) {
        PickerPanel picker = new PickerPanel("tags");
        ArrayList options = new ArrayList(BelvaBex.tagNames);
        // Custom tag names are sorted and appended after the built-in ones, skipping any already
        // in the list, so no name appears twice.
        ArrayList custom = new ArrayList(BelvaBex.customTags.keySet());
        Collections.sort(custom);
        for (Object name : custom) {
            if (!options.contains(name)) {
                options.add(name);
            }
        }
        picker.setOptions(options);
        picker.setValue(AppPrefs.getInstance().getTag(), 0);

        int result = JOptionPane.showConfirmDialog(BelvaBex.mainFrame, picker,
                "Set Tags", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

        if (result == JOptionPane.OK_OPTION && BelvaBex.validateTags(picker.getValue())) {
            new PickerSettingsTask(new JFrame[] { BelvaBex.mainFrame }, picker).start();
        }
    }
}
