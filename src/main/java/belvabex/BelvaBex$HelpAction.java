package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class BelvaBex$HelpAction extends AbstractAction {
    public BelvaBex$HelpAction() {
        super("About");
        this.putValue("MnemonicKey", Integer.valueOf(65));
        this.putValue("SmallIcon",
                AppUtils.loadIcon(this, "help.png", ""));
        this.putValue("ShortDescription", "About");
    }

    public void actionPerformed(ActionEvent actionEvent) {
        BelvaBex.showAbout();
    }
}
