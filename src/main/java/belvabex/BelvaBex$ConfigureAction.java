package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class BelvaBex$ConfigureAction extends AbstractAction {
    public BelvaBex$ConfigureAction() {
        super("Preferences...");
        this.putValue("MnemonicKey", Integer.valueOf(80));
        this.putValue("SmallIcon",
                AppUtils.loadIcon(this, "config.png", ""));
        this.putValue("ShortDescription", "Preferences");
    }

    public void actionPerformed(ActionEvent actionEvent) {
        BelvaBex.showPreferences();
    }
}
