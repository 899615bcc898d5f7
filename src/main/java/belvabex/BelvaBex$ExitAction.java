package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class BelvaBex$ExitAction extends AbstractAction {
    public BelvaBex$ExitAction() {
        super("Exit");
        this.putValue("MnemonicKey", Integer.valueOf(88));
    }

    public void actionPerformed(ActionEvent actionEvent) {
        BelvaBex.exit();
    }
}
