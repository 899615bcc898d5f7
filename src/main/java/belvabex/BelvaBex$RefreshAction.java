package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class BelvaBex$RefreshAction extends AbstractAction {
    public BelvaBex$RefreshAction(boolean withDecorations) {
        super("Build Tree");
        if (withDecorations) {
            this.putValue("MnemonicKey", Integer.valueOf(66));
            this.putValue("AcceleratorKey",
                    KeyStroke.getAWTKeyStroke(66, 9));
            this.putValue("SmallIcon",
                    AppUtils.loadIcon(this, "refresh.png", ""));
            this.putValue("ShortDescription", "Build Tree");
        }

    }

    public void actionPerformed(ActionEvent actionEvent) {
        BelvaBex.buildTree(null, false);
    }
}
