/*
 * Menu action bound to Shift+Alt+F that opens a modal Filters dialog, filled with the filters from
 * BelvaBex.getFilters. The dialog is a JDialog whose content is a JOptionPane with OK, Reset and
 * Cancel buttons. Pressing a button only changes the pane's value property, so the choice is
 * handled by FilterDialogListener, which is registered for the pane's property changes.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Launches the Filters dialog.
 * 
 * The Filters system is used by CustomTags as part of the Custom Tag system.
 */
public class FilterAction extends AbstractAction {
    
    public FilterAction() {
        super("Filters...");

        this.putValue(MNEMONIC_KEY, KeyEvent.VK_F);
        this.putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.SHIFT_MASK | KeyEvent.ALT_MASK));

        this.putValue(SMALL_ICON, AppUtils.loadIcon(this, "filter.png", ""));
        this.putValue(SHORT_DESCRIPTION, "Filters");
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        
        MainFilterPanel mainFilterPanel = new MainFilterPanel();
        mainFilterPanel.setFilters(BelvaBex.getFilters());
        
        String[] options = {"OK", "Reset", "Cancel"};

        JOptionPane pane = new JOptionPane(mainFilterPanel,
            JOptionPane.PLAIN_MESSAGE,
            JOptionPane.DEFAULT_OPTION,
            null,
            options,
            options[0]);
        
        JDialog dialog = new JDialog(BelvaBex.mainFrame, "Filters", true);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setContentPane(pane);
        // The listener must be attached before setVisible, which blocks until the modal dialog
        // closes.
        pane.addPropertyChangeListener(
            new FilterDialogListener(dialog, pane, mainFilterPanel));
        dialog.pack();
        dialog.setLocationRelativeTo(BelvaBex.mainFrame);
        dialog.setVisible(true);
    }
}
