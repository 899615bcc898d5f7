/*
 * Holds the application's user preferences as one serializable object, kept as a process-wide
 * singleton. getInstance builds it lazily from the prefs file under BelvaBex.appDataDir, falling
 * back to prefs.bak and then to defaults. load replaces it from a chosen file but keeps the
 * current exiftool path and previous-version string, and save writes it out. Callers change fields
 * on that single object, and nothing reaches disk until save runs, except in removeIndexedTags,
 * which saves at once. Several getters fill in defaults for fields that can be null after reading
 * a stream.
 */
package belvabex;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.SwingConstants;

/**
 * Default Java serialization writes every non-transient instance field, so each field below is
 * part of the stored file format.
 */
public class AppPrefs implements Serializable
{
    /**
     * Kept constant so a stream with a different set of fields still matches this class. Any field
     * missing from the stream is left null, false or 0, because deserialization runs neither the
     * field initializers nor this class's constructor.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The one shared object, set by getInstance or load and written by save; being static, it is
     * not itself serialized.
     */
    private static AppPrefs instance;

    /**
     * Folder paths to scan; addFolder keeps out nulls and duplicates, and getFolders seeds a
     * default when it is empty.
     */
    private ArrayList           folders               = new ArrayList();
    private ArrayList           gfxMagickFileTypes    = new ArrayList();
    private boolean             searchSubFolders      = true;
    /**
     * Comma-separated tag names; getInstance rewrites TimeSpan to ElapsedTime in this string after
     * loading.
     */
    private String              viewTags              = "FileName,ISO,FNumber,ShutterSpeed,FocalLength,ElapsedTime";
    private String              dbVer                 = "";
    private String              exiftoolPath          = "";
    private String              tag                   = "FileType";
    private boolean             useCache              = true;
    private int                 delay                 = 4;
    private int                 exportWidth           = 800;
    private int                 exportHeight          = 600;
    private boolean             exportExif            = true;
    private String              types                 = "";
    private String              prevVersion           = "";
    private Rectangle           frameBounds           = null;
    private int                 tbOrientation         = SwingConstants.HORIZONTAL;
    private String              tbLocation            = BorderLayout.NORTH;
    /**
     * Fields from here down have no initializer, so they start as null, false or 0, both on a new
     * object and when a stream lacks them.
     */
    private HashMap             customTags;
    private ArrayList           indexedTags;
    private ArrayList           userTags;
    private ArrayList           userTags2;
    private int                 selectedExifTab;
    private boolean             saveFilters           = false;
    private ArrayList           filters;
    private String              defaultExportDir;
    private String              defaultCopyDir;
    private String              updateCheckUrl;
    private boolean             allowUpdates;
    private boolean             backup                = true;
    private boolean             sortTree;
    private boolean             scanFolders;
    private String              defaultSettingsDir;
    private String              defaultCustomTagDir;
    private String              currentDB;
    private ArrayList           dbNames;
    private boolean             filterDB;
    private boolean             exportOriginalSize;
    private boolean             useNativeChooser;
    private String              js;
    private boolean             exportPainter;
    private ArrayList           recentSettings;

    /**
     * Private so instances come only from getInstance or from deserialization.
     */
    private AppPrefs()
    {
    }

    /**
     * Replaces the shared instance with the object read from file and returns it. It reads
     * instance before anything else, so getInstance should have run first. If opening, reading or
     * the cast fails, an error is shown and instance keeps its old value, which is returned; both
     * streams are closed on every path.
     */
    public static synchronized AppPrefs load(File file)
    {
        ObjectInputStream ois = null;
        FileInputStream   fis = null;

        try
        {
            // Saved before reading because readObject yields an object carrying the file's own
            // values for these two fields, which are put back right after.
            String prevVersionTmp  = instance.prevVersion;
            String exiftoolPathTmp = instance.exiftoolPath;

            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);

            instance = (AppPrefs) ois.readObject();

            instance.prevVersion  = prevVersionTmp;
            instance.exiftoolPath = exiftoolPathTmp;
        }
        catch (Exception e)
        {
            AppUtils.showError(e, "Unable to load preferences.");
        }
        finally
        {
            AppUtils.closeQuietly(ois);
            AppUtils.closeQuietly(fis);
        }

        return instance;
    }

    /**
     * Builds the shared instance on the first call and returns that same object afterwards;
     * synchronized so concurrent first calls build only one. A missing prefs file gives a fresh
     * object with defaults. An unreadable one falls back to prefs.bak beside it, and if that is
     * missing or also unreadable, the error is shown and defaults are used.
     */
    public static synchronized AppPrefs getInstance()
    {
        if (instance == null)
        {
            // appDataDir is joined by plain string concatenation, so for a directory string D
            // ending in a separator the file is D followed by prefs/prefs, the same path save
            // uses.
            File file = new File(BelvaBex.appDataDir + "prefs", "prefs");

            if (!file.exists())
            {
                // No stored file yet, so every field keeps its initializer default.
                instance = new AppPrefs();
            }
            else
            {
                ObjectInputStream ois = null;
                FileInputStream   fis = null;
                File              fileBackup;

                try
                {
                    fis       = new FileInputStream(file);
                    ois       = new ObjectInputStream(fis);
                    instance  = (AppPrefs) ois.readObject();
                }
                catch (Exception e)
                {
                    // This is the copy that save makes after each write to the default location.
                    fileBackup = new File(BelvaBex.appDataDir + "prefs", "prefs.bak");

                    if (fileBackup.exists())
                    {
                        ObjectInputStream oisb = null;
                        FileInputStream   fisb = null;

                        try
                        {
                            fisb     = new FileInputStream(fileBackup);
                            oisb     = new ObjectInputStream(fisb);
                            instance = (AppPrefs) oisb.readObject();
                        }
                        catch (Exception e1)
                        {
                            AppUtils.showError(e, "Unable to load preferences. Preferences reset.");
                            instance = new AppPrefs();
                        }
                        finally
                        {
                            AppUtils.closeQuietly(oisb);
                            AppUtils.closeQuietly(fisb);
                        }
                    }
                    else
                    {
                        AppUtils.showError(e, "Unable to load preferences. Preferences reset.");
                        instance = new AppPrefs();
                    }
                }
                finally
                {
                    AppUtils.closeQuietly(ois);
                    AppUtils.closeQuietly(fis);
                }
            }

            // Runs on every path, fresh defaults included; for example "FileName,TimeSpan" becomes
            // "FileName,ElapsedTime".
            instance.viewTags = instance.viewTags.replace("TimeSpan", "ElapsedTime");
        }

        return instance;
    }

    public final void clearFolders()
    {
        folders.clear();
    }

    /**
     * Membership uses String equality, so each distinct path is stored once and a null is ignored.
     */
    public final void addFolder(String folder)
    {
        if ((folder != null) && !folders.contains(folder))
        {
            folders.add(folder);
        }
    }

    /**
     * When the list is empty, seeds it with the Pictures folder under user.home if that exists,
     * otherwise with user.home itself, and leaves it empty if neither exists. The list itself is
     * returned, so changes callers make to it change the preferences.
     */
    public final ArrayList getFolders()
    {
        if (folders.isEmpty())
        {
            File f;

            if ((f = new File(System.getProperty("user.home") + File.separator + "Pictures")).exists())
            {
                folders.add(f.getAbsolutePath());
            }
            else if ((f = new File(System.getProperty("user.home"))).exists())
            {
                folders.add(f.getAbsolutePath());
            }
        }

        return folders;
    }

    public final String getViewTags()
    {
        return viewTags;
    }

    public final void setViewTags(String viewTags)
    {
        this.viewTags = viewTags;
    }

    public final void setDbVer(String dbVer)
    {
        this.dbVer = dbVer;
    }

    public final String getExiftoolPath()
    {
        return exiftoolPath;
    }

    public final void setExiftoolPath(String exiftoolPath)
    {
        this.exiftoolPath = exiftoolPath;
    }

    public final String getTag()
    {
        return tag;
    }

    public final void setTag(String tag)
    {
        this.tag = tag;
    }

    public final boolean isUseCache()
    {
        return useCache;
    }

    public final void setUseCache(boolean useCache)
    {
        this.useCache = useCache;
    }

    public final int getDelay()
    {
        return delay;
    }

    public final void setDelay(int delay)
    {
        this.delay = delay;
    }

    public final int getExportWidth()
    {
        return exportWidth;
    }

    public final void setExportWidth(int exportWidth)
    {
        this.exportWidth = exportWidth;
    }

    public final int getExportHeight()
    {
        return exportHeight;
    }

    public final void setExportHeight(int exportHeight)
    {
        this.exportHeight = exportHeight;
    }

    public final boolean isExportExif()
    {
        return exportExif;
    }

    public final void setExportExif(boolean exportExif)
    {
        this.exportExif = exportExif;
    }

    public final String getTypes()
    {
        return types;
    }

    public final void setTypes(String types)
    {
        this.types = types;
    }

    public final String getPrevVersion()
    {
        return prevVersion;
    }

    public final void setPrevVersion(String prevVersion)
    {
        this.prevVersion = prevVersion;
    }

    public final boolean isSearchSubFolders()
    {
        return searchSubFolders;
    }

    public final void setSearchSubFolders(boolean searchSubFolders)
    {
        this.searchSubFolders = searchSubFolders;
    }

    /**
     * Writes the shared instance to file with Java serialization. A null file means prefs/prefs
     * under BelvaBex.appDataDir, with the directory created if needed, and after writing, that
     * file is copied to prefs.bak for getInstance to fall back on. A caller-given file gets no
     * backup, and IO errors are shown to the user rather than thrown.
     */
    public static void save(File file)
    {
        File               fileBackup = null;
        ObjectOutputStream oos        = null;
        File               appDir;

        if (file == null)
        {
            appDir = new File(BelvaBex.appDataDir + "prefs");

            if (!appDir.exists())
            {
                appDir.mkdirs();
            }

            file       = new File(appDir.getAbsolutePath(), "prefs");
            fileBackup = new File(appDir.getAbsolutePath(), "prefs.bak");
        }

        try
        {
            oos = new ObjectOutputStream(new FileOutputStream(file));

            oos.writeObject(instance);

            // fileBackup is set only in the null-file branch above.
            if (fileBackup != null)
            {
                ImageTree.copyFile(file, fileBackup);
            }
        }
        catch (IOException e)
        {
            AppUtils.showError(e, "Unable to save preferences.");
        }
        finally
        {
            AppUtils.closeQuietly(oos);
        }
    }

    public final ArrayList getGfxMagickFileTypes()
    {
        return gfxMagickFileTypes;
    }

    public final void setGfxMagickFileTypes(ArrayList gfxMagickFileTypes)
    {
        this.gfxMagickFileTypes = gfxMagickFileTypes;
    }

    public final Rectangle getFrameBounds()
    {
        return frameBounds;
    }

    public final void setFrameBounds(Rectangle frameBounds)
    {
        this.frameBounds = frameBounds;
    }

    public final int getTbOrientation()
    {
        return tbOrientation;
    }

    public final void setTbOrientation(int tbOrientation)
    {
        this.tbOrientation = tbOrientation;
    }

    /**
     * Falls back to BorderLayout.NORTH when the field is null, as after setTbLocation(null) or a
     * stream without it.
     */
    public final String getTbLocation()
    {
        if (tbLocation == null)
        {
            return BorderLayout.NORTH;
        }

        return tbLocation;
    }

    public final void setTbLocation(String tbLocation)
    {
        this.tbLocation = tbLocation;
    }

    public final HashMap getCustomTags()
    {
        return customTags;
    }

    public final void setCustomTags(HashMap customTags)
    {
        this.customTags = customTags;
    }

    public final ArrayList getIndexedTags()
    {
        return indexedTags;
    }

    public final void setIndexedTags(ArrayList indexedTags)
    {
        this.indexedTags = indexedTags;
    }

    /**
     * When no list is stored yet, starts from the result of cloning BelvaBex.defaultIndexedTags,
     * then removes every element equal to one in tags.
     */
    public final void removeIndexedTags(ArrayList tags)
    {
        if (indexedTags == null)
        {
            indexedTags = (ArrayList) BelvaBex.defaultIndexedTags.clone();
        }

        indexedTags.removeAll(tags);

        // Persists at once to the default location, which also refreshes prefs.bak.
        save(null);
    }

    public final ArrayList getUserTags()
    {
        return userTags;
    }

    public final void setUserTags(ArrayList userTags)
    {
        this.userTags = userTags;
    }

    public final int getSelectedExifTab()
    {
        return selectedExifTab;
    }

    public final void setSelectedExifTab(int selectedExifTab)
    {
        this.selectedExifTab = selectedExifTab;
    }

    public final boolean isSaveFilters()
    {
        return saveFilters;
    }

    public final void setSaveFilters(boolean saveFilters)
    {
        this.saveFilters = saveFilters;
    }

    public final ArrayList getFilters()
    {
        return filters;
    }

    public final void setFilters(ArrayList filters)
    {
        this.filters = filters;
    }

    public final String getDefaultExportDir()
    {
        return defaultExportDir;
    }

    public final void setDefaultExportDir(String defaultExportDir)
    {
        this.defaultExportDir = defaultExportDir;
    }

    public final String getDefaultCopyDir()
    {
        return defaultCopyDir;
    }

    public final void setDefaultCopyDir(String defaultCopyDir)
    {
        this.defaultCopyDir = defaultCopyDir;
    }

    public final String getUpdateCheckUrl()
    {
        return updateCheckUrl;
    }

    public final void setUpdateCheckUrl(String updateCheckUrl)
    {
        this.updateCheckUrl = updateCheckUrl;
    }

    public final boolean isAllowUpdates()
    {
        return allowUpdates;
    }

    public final void setAllowUpdates(boolean allowUpdates)
    {
        this.allowUpdates = allowUpdates;
    }

    public final boolean isBackup()
    {
        return backup;
    }

    public final void setBackup(boolean backup)
    {
        this.backup = backup;
    }

    public final String getDefaultSettingsDir()
    {
        return defaultSettingsDir;
    }

    public final void setDefaultSettingsDir(String defaultSettingsDir)
    {
        this.defaultSettingsDir = defaultSettingsDir;
    }

    public final String getDefaultCustomTagDir()
    {
        return defaultCustomTagDir;
    }

    public final void setDefaultCustomTagDir(String defaultCustomTagDir)
    {
        this.defaultCustomTagDir = defaultCustomTagDir;
    }

    /**
     * Maps the selected entry to a database name. Null or "Default" gives "grokdb". A name ending
     * in .h2.db is cut at its first .h2.db, so "photos.h2.db" gives "photos". Any other name gives
     * "db" plus its String hashCode, so "AB" (65*31+66) gives "db2081", and a negative hash keeps
     * its minus sign.
     */
    public final String getDatabaseName()
    {
        if ((currentDB == null) || currentDB.equals("Default"))
        {
            return "grokdb";
        }

        if (currentDB.endsWith(".h2.db"))
        {
            return currentDB.substring(0, currentDB.indexOf(".h2.db"));
        }

        return "db" + currentDB.hashCode();
    }

    /**
     * Reports null as "Default", the same entry getDbNames creates and getDatabaseName maps to
     * "grokdb".
     */
    public final String getCurrentDB()
    {
        if (currentDB == null)
        {
            return "Default";
        }

        return currentDB;
    }

    public final void setCurrentDB(String currentDB)
    {
        this.currentDB = currentDB;
    }

    /**
     * Creates the list with the single entry "Default" when it is null and returns the live list.
     */
    public final ArrayList getDbNames()
    {
        if (dbNames == null)
        {
            dbNames = new ArrayList();

            dbNames.add("Default");
        }

        return dbNames;
    }

    public final void setDbNames(ArrayList dbNames)
    {
        this.dbNames = dbNames;
    }

    /**
     * Uses dbNames directly, without the null handling of getDbNames, so the list must already
     * exist; names already present are skipped.
     */
    public final void addDbName(String name)
    {
        if (!dbNames.contains(name))
        {
            dbNames.add(name);
        }
    }

    /**
     * Removes the first equal entry; a name not in the list changes nothing.
     */
    public final void removeDbName(String name)
    {
        dbNames.remove(name);
    }

    public final boolean isFilterDB()
    {
        return filterDB;
    }

    public final void setFilterDB(boolean filterDB)
    {
        this.filterDB = filterDB;
    }

    public final boolean isExportOriginalSize()
    {
        return exportOriginalSize;
    }

    public final void setExportOriginalSize(boolean exportOriginalSize)
    {
        this.exportOriginalSize = exportOriginalSize;
    }

    public final boolean isUseNativeChooser()
    {
        return useNativeChooser;
    }

    public final void setUseNativeChooser(boolean useNativeChooser)
    {
        this.useNativeChooser = useNativeChooser;
    }

    public final String getJs()
    {
        return js;
    }

    public final void setJs(String js)
    {
        this.js = js;
    }

    public final ArrayList getUserTags2()
    {
        return userTags2;
    }

    public final void setUserTags2(ArrayList userTags2)
    {
        this.userTags2 = userTags2;
    }

    /**
     * Created empty on demand, so callers never get null.
     */
    public final ArrayList getRecentSettings()
    {
        if (recentSettings == null)
        {
            recentSettings = new ArrayList();
        }

        return recentSettings;
    }

    public final void setRecentSettings(ArrayList recentSettings)
    {
        this.recentSettings = recentSettings;
    }

    public final boolean isExportPainter()
    {
        return exportPainter;
    }

    public final void setExportPainter(boolean exportPainter)
    {
        this.exportPainter = exportPainter;
    }

    public final boolean isSortTree()
    {
        return sortTree;
    }

    public final void setSortTree(boolean sortTree)
    {
        this.sortTree = sortTree;
    }

    public final boolean isScanFolders()
    {
        return scanFolders;
    }

    public final void setScanFolders(boolean scanFolders)
    {
        this.scanFolders = scanFolders;
    }
}
