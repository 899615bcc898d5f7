/*
 * Opens a modal "JavaScript" dialog over the main frame, prefilled with the script stored in the
 * app preferences. It offers the choices OK, Clear Map and Cancel. Acting on the chosen button is
 * left to JavaScriptMapDialogListener, which receives the dialog, the pane and the text panel.
 */
package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

class JavaScriptDialogAction extends AbstractAction {
    final StartupTask owner;

    JavaScriptDialogAction(StartupTask owner, String name) {
        super(name);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        String[] options = new String[]{"OK", "Clear Map", "Cancel"};

        JSPanel panel = new JSPanel();
        panel.setText(AppPrefs.getInstance().getJs());

        JOptionPane pane;
        JDialog dialog;
        (dialog = new JDialog(BelvaBex.mainFrame, "JavaScript", true))
                .setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // A JOptionPane placed in a JDialog reports a pressed button only through property
        // changes, so the listener added next must act on the choice.
        dialog.setContentPane(pane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.DEFAULT_OPTION, null, options, options[0]));
        pane.addPropertyChangeListener(
                new JavaScriptMapDialogListener(dialog, pane, panel));

        dialog.pack();
        dialog.setLocationRelativeTo(BelvaBex.mainFrame);
        // Because the dialog is modal, this call blocks until it is hidden or disposed.
        dialog.setVisible(true);
    }
}
