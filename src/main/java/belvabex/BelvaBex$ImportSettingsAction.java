package belvabex;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

class BelvaBex$ImportSettingsAction extends AbstractAction {
    public BelvaBex$ImportSettingsAction() {
        super("Import Settings...");
        this.putValue("MnemonicKey", Integer.valueOf(73));
        this.putValue("AcceleratorKey",
                KeyStroke.getAWTKeyStroke(73, 9));
    }

    public void actionPerformed(ActionEvent actionEvent) {
        File file;
        if ((file = BelvaBex.showFileDialog(BelvaBex.toDirectory(
                AppPrefs.getInstance().getDefaultSettingsDir()),
                false, "", 1)) != null) {
            BelvaBex.rememberFile(file);
            (new RecentFileLoadTask(new JFrame[]{BelvaBex.mainFrame},
                    file)).start();
        }
    }
}
