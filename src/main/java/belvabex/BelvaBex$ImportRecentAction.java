package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

class BelvaBex$ImportRecentAction extends AbstractAction {
    String path;

    public BelvaBex$ImportRecentAction(String path) {
        super(path);
        this.path = path;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        (new SettingsImportTask(this, new JFrame[]{BelvaBex.mainFrame},
                this)).start();
    }
}
