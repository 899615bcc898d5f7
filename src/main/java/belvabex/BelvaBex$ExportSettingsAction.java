package belvabex;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

class BelvaBex$ExportSettingsAction extends AbstractAction {
    public BelvaBex$ExportSettingsAction() {
        super("Export Settings...");
        this.putValue("MnemonicKey", Integer.valueOf(80));
        this.putValue("AcceleratorKey",
                KeyStroke.getAWTKeyStroke(80, 9));
    }

    public void actionPerformed(ActionEvent actionEvent) {
        File file;
        if ((file = BelvaBex.showFileDialog(BelvaBex.toDirectory(
                AppPrefs.getInstance().getDefaultSettingsDir()),
                true, "", 1)) != null) {
            BelvaBex.rememberFile(file);
            AppPrefs prefs;
            (prefs = AppPrefs.getInstance()).setUserTags(
                    ExifPane.getInstance().getUserTags());
            prefs.setUserTags2(ExifPane.getInstance().getUserTags2());
            prefs.setTbOrientation(BelvaBex.toolBar.getOrientation());
            prefs.setSelectedExifTab(
                    ExifPane.getInstance().getSelectedTabIndex());
            if (prefs.isSaveFilters()) {
                prefs.setSelectedExifTab(BelvaBex.selectedExifTab);
            }

            AppPrefs.save(file);
        }
    }
}
