package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

class BelvaBexClosure1x6 extends AbstractAction {
    final StartupTask owner;

    BelvaBexClosure1x6(StartupTask owner, String name) {
        super(name);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        String[] options = new String[]{"OK", "Clear Map", "Cancel"};

        JSPanel panel;
        (panel = new JSPanel()).setText(AppPrefs.getInstance().getJs());

        JOptionPane pane;
        JDialog dialog;
        (dialog = new JDialog(BelvaBex.mainFrame, "JavaScript", true))
                .setDefaultCloseOperation(2);
        dialog.setContentPane(pane = new JOptionPane(panel, -1,
                -1, null, options, options[0]));
        pane.addPropertyChangeListener(
                new JavaScriptMapDialogListener(dialog, pane, panel));

        dialog.pack();
        dialog.setLocationRelativeTo(BelvaBex.mainFrame);
        dialog.setVisible(true);
    }
}
