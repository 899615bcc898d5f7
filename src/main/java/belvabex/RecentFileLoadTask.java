/*
 * Loads settings from a chosen file. The background step stops the tree build and checks for
 * option changes. On the event thread the file then moves to the top of the recent-settings list
 * and menu, its preferences are applied, and the image view, thumbnail painter and event hub are
 * reset.
 */
package belvabex;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

final class RecentFileLoadTask extends BackgroundTask2 {

    private File file;

    RecentFileLoadTask(JFrame[] frames, File file) {
        super(frames);
        this.file = file;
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
        String path = file.getAbsolutePath();
        ArrayList<String> recent = AppPrefs.getInstance().getRecentSettings();
        // Menu items sit in the same order as the recent list, so the list index of the path
        // locates the menu item to move to the front.
        if (recent.contains(path)) {
            int pos = recent.indexOf(path);
            JMenuItem item = BelvaBex.recentMenu.getItem(pos);
            BelvaBex.recentMenu.remove(pos);
            BelvaBex.recentMenu.insert(item, 0);
            recent.remove(path);
        } else {
            BelvaBex.recentMenu.insert(new BelvaBex.ImportRecentAction(path), 0);
        }
        // The path goes to the front. After a new entry the list can reach 21, so the entry at
        // index 20 is dropped from both menu and list, capping each at 20.
        recent.add(0, path);
        if (recent.size() > 20) {
            BelvaBex.recentMenu.remove(20);
            recent.remove(20);
        }
        // Captured from the preferences in use before loading, so the database names carry over
        // into the file's preferences.
        ArrayList dbNames = AppPrefs.getInstance().getDbNames();
        AppPrefs prefs = AppPrefs.load(file);
        BelvaBex.applyPrefs(prefs);
        BelvaBex.setTags(prefs.getTag(), false);
        ExifPane.getInstance().setUserTags(prefs.getUserTags());
        ExifPane.getInstance().setUserTags2(prefs.getUserTags2());
        // If the loaded current database is not among the kept names, it falls back to "Default".
        if (dbNames.contains(prefs.getCurrentDB())) {
            prefs.setDbNames(dbNames);
        } else {
            prefs.setCurrentDB("Default");
            prefs.setDbNames(dbNames);
        }
        prefs.setRecentSettings(recent);
        ImagePanel.getInstance().showImage(null, false, false, null, true);
        ThumbnailPanel.getInstance().setPainter(null);
        // The hub is reset and reloaded before onLoadSettings fires, and the views refresh last.
        BelvaBex.eventHub.reset();
        BelvaBex.eventHub.reload();
        BelvaBex.eventHub.fireEvent("onLoadSettings");
        BelvaBex.refreshViews();
    }
}
