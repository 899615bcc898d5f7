package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class BelvaBex$MaximizeAction extends AbstractAction {
    public BelvaBex$MaximizeAction() {
        super("Zoom");
        this.putValue("AcceleratorKey",
                KeyStroke.getKeyStroke(77, 4));
    }

    public void actionPerformed(ActionEvent actionEvent) {
        if (!BelvaBex.maximized) {
            BelvaBex.mainFrame.setExtendedState(
                    BelvaBex.mainFrame.getExtendedState() | 6);
        } else {
            int state = BelvaBex.mainFrame.getExtendedState() & -7;
            BelvaBex.mainFrame.setExtendedState(state);
            BelvaBex.mainFrame.setBounds(BelvaBex.restoreBounds);
        }

    }
}
