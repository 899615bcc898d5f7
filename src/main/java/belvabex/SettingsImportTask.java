/*
 * Imports settings from a recent-settings menu entry. The background step stops the tree build and
 * reports option changes. On the event thread, if the entry's file still exists, it moves to the
 * top of the menu and recent list, its preferences are applied, and the views and caches are
 * reset. Otherwise the entry is removed from both and an error dialog is shown.
 */
package belvabex;

import java.io.File;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

final class SettingsImportTask extends BackgroundTask2 {

    private BelvaBex.ImportRecentAction importAction;
    private Action insertAction;

    SettingsImportTask(BelvaBex.ImportRecentAction importAction, JFrame[] frames, Action action) {
        super(frames);
        this.importAction = importAction;
        this.insertAction = action;
    }

    protected final Object doInBackground() {
        BelvaBex.stopTreeBuild();
        return BelvaBex.optionsChanged();
    }

    protected final void onSuccess(Object result) {
        boolean optionsChanged = (Boolean) result;
        if (optionsChanged) {
            JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Options changed. Tree build stopped.");
        }
        ArrayList recent = AppPrefs.getInstance().getRecentSettings();
        File file = new File(importAction.path);
        if (file.exists()) {
            // The old menu entry is removed by its list position before the given action is
            // reinserted at the top, keeping menu and list in the same order.
            BelvaBex.recentMenu.remove(recent.indexOf(importAction.path));
            BelvaBex.recentMenu.insert(insertAction, 0);
            recent.remove(importAction.path);
            recent.add(0, importAction.path);
            // Database names are read from the preferences in use before the load replaces them,
            // then copied into the loaded preferences.
            ArrayList dbNames = AppPrefs.getInstance().getDbNames();
            AppPrefs prefs = AppPrefs.load(new File(importAction.path));
            BelvaBex.applyPrefs(prefs);
            BelvaBex.setTags(prefs.getTag(), false);
            ExifPane.getInstance().setUserTags(prefs.getUserTags());
            ExifPane.getInstance().setUserTags2(prefs.getUserTags2());
            // Falls back to "Default" when the file names a current database that is not in the
            // kept list.
            if (dbNames.contains(prefs.getCurrentDB())) {
                prefs.setDbNames(dbNames);
            } else {
                prefs.setCurrentDB("Default");
                prefs.setDbNames(dbNames);
            }
            prefs.setRecentSettings(recent);
            ImagePanel.getInstance().showImage(null, false, false, null, true);
            ThumbnailPanel.getInstance().setPainter(null);
            // The thumbnail cache is also cleared before the event hub restarts and onLoadSettings
            // fires.
            BelvaBex.thumbnails.clear();
            BelvaBex.eventHub.reset();
            BelvaBex.eventHub.reload();
            BelvaBex.eventHub.fireEvent("onLoadSettings");
            BelvaBex.refreshViews();
        } else {
            // For a missing file, the entry leaves the menu and the list together so their indexes
            // stay aligned.
            BelvaBex.recentMenu.remove(recent.indexOf(importAction.path));
            recent.remove(importAction.path);
            JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Unable to import setting.",
                "Missing File", JOptionPane.ERROR_MESSAGE);
        }
    }
}
