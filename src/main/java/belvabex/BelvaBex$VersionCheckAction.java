package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class BelvaBex$VersionCheckAction extends AbstractAction {
    public BelvaBex$VersionCheckAction() {
        super("Check For Updates");
    }

    public void actionPerformed(ActionEvent actionEvent) {
        (new UpdateCheckTask(BelvaBex.mainFrame)).start();
    }
}
