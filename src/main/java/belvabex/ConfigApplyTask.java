/*
 * Applies the settings from a Configuration dialog to the application's static state and saves
 * them to preferences. The background step only asks whether options changed; the rest runs in
 * onSuccess on the event thread. A bad export size or slideshow delay shows an error and returns
 * before anything is saved, though the tree build has already been stopped. After saving, it
 * refreshes the catalog, queues an ExifTool tag reload when the tool's file changed, and rebuilds
 * the tree if folder scanning is on.
 */
package belvabex;

import java.io.File;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

final class ConfigApplyTask
extends BackgroundTask2
{
    private Configuration config;

    /**
     * Uses the glass-pane form, so the given frames are blocked while the task runs.
     */
    ConfigApplyTask(final JFrame[] frames, final Configuration config)
    {
        super(frames);
        this.config = config;
    }

    @Override
    protected final Object doInBackground()
    {
        return BelvaBex.optionsChanged();
    }

    @Override
    protected final void onSuccess(final Object result)
    {
        // The tree build is stopped on every apply; the result only decides whether the user is
        // told.
        BelvaBex.stopTreeBuild();
        if ((boolean)result)
        {
            JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Options changed. Tree build stopped.");
        }
        try
        {
            // Both sizes must parse as positive integers after trimming; "0", "-5" or "abc" all
            // reach the catch and its message.
            final int w = Integer.parseInt(this.config.widthField.getText().trim());
            final int h = Integer.parseInt(this.config.heightField.getText().trim());
            if (w <= 0 || h <= 0)
            {
                throw new Exception("invalid");
            }
            BelvaBex.exportWidth = w;
            BelvaBex.exportHeight = h;
        }
        catch (Exception ex)
        {
            JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Invalid Export Size", "Configuration Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        try
        {
            // Parsed without trimming, so surrounding spaces count as invalid. By this point the
            // export size is already set on BelvaBex but not yet saved.
            BelvaBex.slideshowDelay = Integer.parseInt(this.config.slideshowField.getText());
        }
        catch (Exception ex2)
        {
            JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Invalid Slideshow Delay", "Configuration Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Negative delays are accepted and clamped to 0.
        if (BelvaBex.slideshowDelay < 0)
        {
            BelvaBex.slideshowDelay = 0;
        }
        File exiftoolFile = null;
        if (this.config.getExiftoolFile() != null)
        {
            exiftoolFile = this.config.getExiftoolFile();
        }
        BelvaBex.folder = this.config.getFolder();
        BelvaBex.tbOrientation = this.config.getTbOrientation();
        BelvaBex.exportExif = this.config.exportExifCB.isSelected();
        BelvaBex.exportOriginalSize = this.config.exportSizeCB.isSelected();
        BelvaBex.applyPainter = this.config.applyPainterCB.isSelected();
        String types = this.config.extField.getText();
        // A blank field is stored as the empty string rather than as its whitespace.
        if (types.trim().length() == 0)
        {
            types = "";
        }
        BelvaBex.fileTypes = types;
        types = this.config.gfxMagicField.getText();
        // A comma-separated list replaces the previous types, and a blank field empties them.
        if (types.trim().length() > 0)
        {
            BelvaBex.gfxMagickFileTypes.clear();
            BelvaBex.gfxMagickFileTypes.addAll(Arrays.asList(AppUtils.split(types, ',')));
        }
        else
        {
            BelvaBex.gfxMagickFileTypes.clear();
        }
        final AppPrefs prefs = AppPrefs.getInstance();
        final String dbName = ((String)this.config.dbComboBox.getSelectedItem()).trim();
        // A blank database name leaves the current database unchanged.
        if (!dbName.isEmpty())
        {
            prefs.setCurrentDB(dbName);
            prefs.addDbName(dbName);
        }
        prefs.setGfxMagickFileTypes(BelvaBex.gfxMagickFileTypes);
        prefs.addFolder(BelvaBex.folder);
        prefs.setTbOrientation(BelvaBex.tbOrientation);
        prefs.setFilters(this.config.getFilters());
        prefs.setBackup(!this.config.isBackupDisabled());
        prefs.setSortTree(this.config.isSortTree());
        prefs.setScanFolders(this.config.isScanFolders());
        prefs.setAllowUpdates(this.config.allowUpdatesCB.isSelected());
        prefs.setUseNativeChooser(this.config.nativeChooserCB.isSelected());
        prefs.setSaveFilters(this.config.saveFiltersCB.isSelected());
        prefs.setUseCache(this.config.useCacheCB.isSelected());
        // Sets BelvaBex.recursive and saves the same value in one step.
        prefs.setSearchSubFolders(BelvaBex.recursive = this.config.subFoldersCB.isSelected());
        BelvaBex.toolBar.setOrientation(BelvaBex.tbOrientation);
        prefs.setDefaultExportDir(this.config.getDefaultExportDir());
        prefs.setDelay(BelvaBex.slideshowDelay);
        prefs.setExportWidth(BelvaBex.exportWidth);
        prefs.setExportHeight(BelvaBex.exportHeight);
        prefs.setExportExif(BelvaBex.exportExif);
        prefs.setExportOriginalSize(BelvaBex.exportOriginalSize);
        prefs.setExportPainter(BelvaBex.applyPainter);
        // Tags are reloaded only when a file was chosen and it differs from the current one; the
        // load task is queued like any other task.
        if (exiftoolFile != null && !exiftoolFile.equals(BelvaBex.exifToolFile))
        {
            BelvaBex.exifToolFile = exiftoolFile;
            prefs.setExiftoolPath(BelvaBex.exifToolFile.getAbsolutePath());
            new ExifToolLoadTask(BelvaBex.mainFrame).start();
        }
        prefs.setTypes(BelvaBex.fileTypes);
        // Everything set above is persisted in this one save.
        AppPrefs.save(null);
        BelvaBex.refreshCatalog();
        if (this.config.isScanFolders())
        {
            BelvaBex.rebuildTree();
        }
    }
}
