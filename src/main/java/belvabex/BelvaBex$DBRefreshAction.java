package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class BelvaBex$DBRefreshAction extends AbstractAction {
    public BelvaBex$DBRefreshAction(boolean withDecorations) {
        super("Build Tree from Catalog");
        if (withDecorations) {
            this.putValue("MnemonicKey", Integer.valueOf(68));
            this.putValue("AcceleratorKey",
                    KeyStroke.getAWTKeyStroke(68, 9));
            this.putValue("SmallIcon", AppUtils.loadIcon(this,
                    "dbrefresh.png", ""));
            this.putValue("ShortDescription", "Build Tree from Catalog");
        }

    }

    public void actionPerformed(ActionEvent actionEvent) {
        BelvaBex.buildTreeFromDatabase(null,
                false);
    }
}
