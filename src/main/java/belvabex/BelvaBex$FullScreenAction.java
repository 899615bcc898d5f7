package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class BelvaBex$FullScreenAction extends AbstractAction {
    public BelvaBex$FullScreenAction() {
        super("Toggle Full Screen");
        this.putValue("AcceleratorKey", KeyStroke.getAWTKeyStroke(83, 9));
    }

    public void actionPerformed(ActionEvent actionEvent) {
        BelvaBex.toggleFullScreen(BelvaBex.mainFrame);
    }
}
