/*
 * Provides the menu action that opens the catalog importer, plus static helpers that keep a SQL
 * catalog of file metadata in three tables: tag (name to id), file (one row per file) and data
 * (tag values per file). importFileEntries runs the external tool built by
 * BelvaBex.exiftoolCommand and parses its tab-separated output line by line. A header line starts
 * a file record, tag lines fill it, and each record is written under its own savepoint and
 * committed. importFile re-imports a single existing file, or deletes the rows and cached
 * thumbnail of one that is gone. The tag-name-to-id map is cached in a shared soft reference.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.jvnet.winp.WinProcess;

import lorbefen.UserCancelException;

public class DBAction extends AbstractAction {

    /**
     * Holds the tag-name to Integer id map read from the tag table; the garbage collector may
     * clear it under memory pressure, and importFile then reloads it from the database.
     */
    private static SoftReference tagCache;
    /**
     * These names are always added to the indexed tag list in importFileEntries, so their values
     * are stored even when the user limits which tags are indexed.
     */
    public static String[] metadataFieldNames = { "FileName", "Directory", "Orientation", "FileType", "PreviewImage", "JpgFromRaw", "ThumbnailImage", "Picture" };

    public DBAction() {
        super("Catalog Importer...");
        putValue(MNEMONIC_KEY, KeyEvent.VK_C);
        putValue(SMALL_ICON, AppUtils.loadIcon(this, "db.png", ""));
        putValue(SHORT_DESCRIPTION, "Catalog Importer");
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        DBPanel dbPanel = new DBPanel();
        Object[] options = { "Import", "Cancel" };

        // showOptionDialog returns the index of the pressed button, so 0 means "Import"; Cancel
        // and closing the window (which returns -1) both do nothing.
        if (JOptionPane.showOptionDialog(BelvaBex.mainFrame, dbPanel,
                "Catalog Importer - " + AppPrefs.getInstance().getCurrentDB(),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
                null, options, "Cancel") == 0) {
            new CatalogImportDialog(new JFrame[] { BelvaBex.mainFrame },
                    dbPanel).start();
        }
    }

    /**
     * Checks for cancellation before each entry so a long clear can be aborted midway; files whose
     * names do not start with the prefix are left alone.
     */
    public static void deleteFilesWithPrefix(File csvDir, String prefix, String what, BackgroundTask2 task) {
        if (csvDir.exists()) {
            File[] files = csvDir.listFiles();

            for (int n = 0; n < files.length; ++n) {
                task.throwIfCancelled();

                if (files[n].getName().startsWith(prefix)) {
                    task.showStatus("Clearing database: " + what);
                    files[n].delete();
                }
            }
        }
    }

    /**
     * With force set, everything is dropped first; otherwise every statement is written to be
     * repeatable (IF NOT EXISTS / IF EXISTS), so this can run against an existing catalog before
     * the tag table is seeded from BelvaBex.tagNames.
     */
    public static void createSchema(Connection connection, boolean force,
            Statement statement) throws SQLException {
        if (force) {
            statement.execute("DROP ALL OBJECTS");
        }

        statement.execute("CREATE SEQUENCE IF NOT EXISTS tag_seq_id");
        statement
                .execute("CREATE CACHED TABLE IF NOT EXISTS tag(tag_id INT NOT NULL, tag_name VARCHAR(255) NOT NULL, CONSTRAINT name_const UNIQUE(tag_name))");
        statement
                .execute("CREATE CACHED TABLE IF NOT EXISTS file(file_id INT, directory VARCHAR(4096), filename VARCHAR(255), datetime VARCHAR(80), modtime LONG, filetype VARCHAR(255), CONSTRAINT file_const UNIQUE(directory,filename))");
        // Applies the column type again, so an existing file table ends with VARCHAR(255) even
        // when the CREATE above was skipped.
        statement
                .execute("ALTER TABLE PUBLIC.FILE ALTER COLUMN FILETYPE VARCHAR(255)");
        statement
                .execute("CREATE CACHED TABLE IF NOT EXISTS data(file_id INT, tag_id INT, value VARCHAR(4096))");
        statement.execute("CREATE INDEX IF NOT EXISTS tag_idx ON tag(tag_id)");
        statement
                .execute("CREATE INDEX IF NOT EXISTS dir_idx ON file(directory, filename)");
        statement
                .execute("CREATE INDEX IF NOT EXISTS super_data_idx ON data(file_id, tag_id)");
        statement
                .execute("ALTER TABLE data DROP CONSTRAINT IF EXISTS fkey");
        statement
                .execute("CREATE INDEX IF NOT EXISTS file_date_idx ON file(datetime, file_id)");
        // The unique constraint on tag_name makes inserting an existing name fail; that failure is
        // caught below, so rerunning keeps each stored tag's id.
        PreparedStatement preparedStatement = connection
                .prepareStatement("INSERT INTO tag VALUES(NEXT VALUE FOR tag_seq_id, ?)");

        Iterator stringIterator = BelvaBex.tagNames.iterator();

        while (stringIterator.hasNext()) {
            String tagName = (String) stringIterator.next();
            preparedStatement.setString(1, tagName);

            try {
                preparedStatement.execute();
            } catch (SQLException sqlException) {
                continue; // already stored
            }

        }

        statement.execute("commit");
    }

    /**
     * The order matters: scripts are reset and reloaded before onBuildCatalog fires, so handlers
     * run from fresh scripts, and catalogBuilt is set before the background task starts.
     */
    public static void buildCatalog(boolean forceRebuild,
            boolean applyFilters, boolean skipScriptReload) {
        BelvaBex.clearStatus();

        BackgroundTask2 task = new CatalogBuildTask(
                new JFrame[] { BelvaBex.mainFrame }, forceRebuild,
                applyFilters);

        if (!skipScriptReload) {
            BelvaBex.eventHub.reset();
            BelvaBex.eventHub.reload();
        }

        BelvaBex.eventHub.fireEvent("onBuildCatalog");
        BelvaBex.catalogBuilt = true;
        task.start();
    }

    public static void importFile(Connection connection, File file,
            BackgroundTask2 task) throws IOException {
        AppPrefs.getInstance().getDatabaseName();

        try {
            // Without a caller-supplied connection, the shared one from BelvaBex is used.
            if (connection == null) {
                connection = BelvaBex.getConnection();
            }

            Statement statement = connection.createStatement();

            // An existing file whose canonical path ends with the requested name is re-imported;
            // otherwise the file is treated as gone and its catalog rows are removed.
            if (isCanonicalFile(file)) {
                HashMap tagMap;

                // First use, or a cache cleared by the garbage collector, rebuilds the map from
                // the tag table and wraps it in a new soft reference.
                if (DBAction.tagCache == null) {
                    tagMap = new HashMap();

                    ResultSet resultSet = statement
                            .executeQuery("SELECT tag_id, tag_name FROM tag");

                    while (resultSet.next()) {
                        tagMap.put(resultSet.getString("tag_name"), new Integer(resultSet.getInt("tag_id")));
                    }

                    DBAction.tagCache = new SoftReference(tagMap);
                } else {
                    tagMap = (HashMap) DBAction.tagCache.get();

                    if (tagMap == null) {
                        tagMap = new HashMap();

                        ResultSet resultSet = statement.executeQuery("SELECT tag_id, tag_name FROM tag");

                        while (resultSet.next()) {
                            tagMap.put(resultSet.getString("tag_name"), new Integer(resultSet.getInt("tag_id")));
                        }

                        DBAction.tagCache = new SoftReference(tagMap);
                    }
                }

                statement.execute("savepoint start");

                // Single mode with noVerifyModTime set means the file is always re-read and its
                // old row replaced, even when its stored modification time matches.
                importFileEntries(file, connection, tagMap, statement, false, task,
                        AppPrefs.getInstance().isFilterDB(), true, true);

            } else {
                PreparedStatement preparedStatement = connection.prepareStatement(
                    "SELECT file_id FROM file WHERE DIRECTORY = ? AND filename = ?");

                PreparedStatement preparedStatement1 = connection.prepareStatement("DELETE FROM FILE WHERE file_id = ?");

                PreparedStatement preparedStatement2 = connection.prepareStatement("DELETE FROM DATA WHERE file_id = ?");

                // Backslashes become forward slashes, matching the directory form that
                // importFileEntries stores in single mode.
                String directory = file.getParentFile().getAbsolutePath().replace("\\", "/");
                String fileName = file.getName();
                preparedStatement.setString(1, directory);
                preparedStatement.setString(2, fileName);

                ResultSet rs = preparedStatement.executeQuery();

                // Rows are deleted only when a matching file row exists; with no row, only the
                // commit and thumbnail deletion happen.
                if (rs.next()) {
                    int id = rs.getInt(1);
  
                    statement.execute("savepoint start");

                    preparedStatement1.setInt(1, id);
                    preparedStatement1.executeUpdate();

                    preparedStatement2.setInt(1, id);
                    preparedStatement2.executeUpdate();
                }

                statement.execute("commit");
                preparedStatement.close();
                preparedStatement1.close();
                preparedStatement2.close();

                deleteCachedThumbnail(directory, fileName);
            }
            statement.close();
        } catch (SQLException sqlException) {
            // SQL errors are wrapped so callers deal with a single IOException type.
            throw new IOException(sqlException);
        }

    }

    /**
     * Parses the tool output with a small state machine: state 0 means no pending file record,
     * state 1 means tag lines are being collected for the file named by the last header. Returns
     * true when the task was cancelled, in which case the external process is killed.
     */
    static boolean importFileEntries(File file, Connection connection,
            HashMap tagMap, Statement statement,
            boolean forceReimport, BackgroundTask2 task,
            boolean applyFilters, boolean singleMode,
            boolean noVerifyModTime) throws SQLException, IOException {
        boolean fileCanceled = false;

        ArrayList arguments = new ArrayList();
        arguments.add("-t");
        arguments.add("-s");
        arguments.add("--a");

        // In single mode the only path is the file itself, so recursion and extension flags are
        // left out.
        if (!singleMode) {
            if (BelvaBex.recursive) {
                arguments.add("-r");
            }

            // A setting such as "jpg, nef" becomes -ext jpg -ext nef, each part trimmed.
            if (BelvaBex.fileTypes.trim().length() > 0) {
                String[] extensions = AppUtils.split(BelvaBex.fileTypes, ',');

                for (String ext : extensions) {
                    arguments.add("-ext");
                    arguments.add(ext.trim());
                }
            }
        }

        arguments.add(file.getAbsolutePath());
        String[] cmd = BelvaBex.exiftoolCommand((String[]) arguments.toArray(new String[0]));

        Process process = Runtime.getRuntime().exec(cmd, null, null);
        AppUtils.logProcess(process);

        PreparedStatement preparedStatement = connection
                .prepareStatement("SELECT file_id, modtime FROM file WHERE DIRECTORY = ? AND filename = ?");

        PreparedStatement preparedStatement2 = connection
                .prepareStatement("INSERT INTO file VALUES(?,?,?,?,?,?)");

        PreparedStatement preparedStatement3 = connection
                .prepareStatement("INSERT INTO data VALUES(?,?,?)");

        PreparedStatement preparedStatement4 = connection
                .prepareStatement("DELETE FROM FILE WHERE file_id = ?");

        PreparedStatement preparedStatement5 = connection
                .prepareStatement("DELETE FROM DATA WHERE file_id = ?");

        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // New ids start at MAX(file_id)+1; on an empty table MAX is SQL NULL, getInt returns 0 and
        // the first id is 1.
        int fileId = 0;
        int state = 0;
        ResultSet rs = statement.executeQuery("SELECT MAX(file_id) FROM file");

        while (rs.next()) {
            fileId = rs.getInt(1) + 1;
        }

        String directory = null;
        ArrayList indexedTags = null;

        if (AppPrefs.getInstance().getIndexedTags() != null) {
            // The preference list is cloned so the metadata names added below do not change the
            // stored preference; a null list means every tag known in tagMap is stored.
            indexedTags = (ArrayList) AppPrefs.getInstance().getIndexedTags().clone();
        }

        if (indexedTags != null) {
            for (String fieldName : metadataFieldNames) {

                if (!indexedTags.contains(fieldName)) {
                    indexedTags.add(fieldName);
                }
            }
        }

        ArrayList requiredTags = BelvaBex.getRequiredTags();
        ArrayList tagNames = new ArrayList();
        ArrayList tagValues = new ArrayList();
        ArrayList tagRecords = new ArrayList();
        boolean filterPassed = true;

        // Only when required tags exist and filtering is on must each file pass the expression
        // check before it is written.
        if (requiredTags != null && applyFilters) {
            filterPassed = false;
        }

        // In single mode the first output line is handled as the record start whatever it
        // contains, and the path comes from the file argument instead of that line.
        boolean awaitingSeparator = singleMode;
        boolean replaceExisting = false;
        String dir = null;
        String fileName = null;
        int fileId2 = 0;
        String line;

        while ((line = reader.readLine()) != null) {
            // A header first flushes the record of the previous file, because only the next header
            // (or end of output) shows that its tag lines are complete.
            if (line.startsWith("=") || awaitingSeparator) {
                awaitingSeparator = false;

                if (state != 0) {
                    state = 0;

                    try {
                        // Boolean.TRUE.equals treats a null or non-Boolean expression result as a
                        // failed filter, so the file is not written.
                        if (filterPassed || Boolean.TRUE.equals(BelvaBex.evaluateExpression(
                                BelvaBex.checkTags(requiredTags, tagNames, tagValues)))) {
                            // The old file and data rows are removed under their old id, fileId2,
                            // and the record is inserted with the fresh fileId, so a re-imported
                            // file gets a new id.
                            if (replaceExisting) {
                                preparedStatement4.setInt(1, fileId2);
                                preparedStatement4.executeUpdate();

                                preparedStatement5.setInt(1, fileId2);
                                preparedStatement5.executeUpdate();

                                deleteCachedThumbnail(dir, fileName);
                            }

                            preparedStatement2.execute();
                            Iterator iterator = tagRecords.iterator();

                            while (iterator.hasNext()) {
                                TagRecord rec = (TagRecord) iterator.next();
                                preparedStatement3.setInt(1, rec.fileId);
                                preparedStatement3.setInt(2, rec.tagId);
                                preparedStatement3.setString(3, rec.value);
                                preparedStatement3.addBatch();
                            }

                            // The id counter advances only after the file and data inserts
                            // succeed, so skipped, filtered or failed files use up no id.
                            preparedStatement3.executeBatch();
                            ++fileId;
                            statement.execute("commit");
                        }
                    } catch (SQLException sqlException1) {
                        // Undoes this file's partial inserts back to the savepoint set at its
                        // header, and the loop carries on with the next file.
                        statement.execute("ROLLBACK TO SAVEPOINT start");
                    }

                    // Filter inputs are cleared after every record whatever the outcome;
                    // tagRecords is cleared later, when the next header is accepted.
                    tagNames.clear();
                    tagValues.clear();

                    // Cancellation is checked once per finished record; breaking out leads to the
                    // process kill below.
                    if (task != null) {
                        try {
                            task.throwIfCancelled();
                        } catch (UserCancelException userCancelException1) {
                            fileCanceled = true;

                            break;
                        }
                    }
                }

                if (singleMode) {
                    line = file.getAbsolutePath().replace("\\", "/");
                } else {
                    // A header such as "======== /photos/a.jpg" keeps the text after the first
                    // space, giving "/photos/a.jpg".
                    line = line.substring(line.indexOf(' ') + 1);
                }

                int n3;

                // Splits at the last '/', or at the last '\' when there is none:
                // "/photos/2020/a.jpg" gives dir "/photos/2020" and fileName "a.jpg".
                if ((n3 = line.lastIndexOf('/')) == -1) {
                    n3 = line.lastIndexOf('\\');
                }

                dir = line.substring(0, n3);
                fileName = line.substring(n3 + 1);

                // Status is updated only when the directory changes, not for every file.
                if (!singleMode && !dir.equals(directory)) {
                    directory = dir;

                    if (task != null) {
                        task.showStatus(dir);
                    }
                }

                File fileToCheck = null;

                if (singleMode) {
                    fileToCheck = file;
                } else {
                    fileToCheck = new File(dir, fileName);
                }

                long modTime = fileToCheck.lastModified();
                replaceExisting = false;

                if (!forceReimport) {
                    preparedStatement.setString(1, dir);
                    preparedStatement.setString(2, fileName);

                    ResultSet rsModTime = preparedStatement.executeQuery();

                    if (rsModTime.next()) {
                        fileId2 = rsModTime.getInt(1);
                        long dbModTime = rsModTime.getLong(2);

                        // unchanged files are skipped unless every file is re-read
                        if (dbModTime == modTime && !noVerifyModTime) {
                            if (task != null) {
                                try {
                                    task.throwIfCancelled();
                                } catch (UserCancelException userCancelException2) {
                                    fileCanceled = true;

                                    break;
                                }
                            }
                            // State stays 0 here, so the skipped file's tag lines fall through
                            // both branches and are ignored until the next header.
                            continue;
                        }

                        // A stored row with a changed time, or any stored row when noVerifyModTime
                        // is set, is replaced when this record is flushed.
                        replaceExisting = true;
                    }
                }

                // The file row's parameters wait in the statement until the flush; datetime stays
                // null unless a DateTimeOriginal line arrives.
                preparedStatement2.setInt(1, fileId);
                preparedStatement2.setString(2, dir);
                preparedStatement2.setString(3, fileName);
                preparedStatement2.setString(4, null);
                preparedStatement2.setLong(5, modTime);
                // "img.nef" gives type "NEF"; a name with no dot stores a null type.
                n3 = fileName.lastIndexOf('.');
                String typeName = null;

                if (n3 != -1) {
                    typeName = fileName.substring(n3 + 1).toUpperCase();
                }

                preparedStatement2.setString(6, typeName);
                state = 1;
                tagRecords.clear();
                // Each file's record gets its own savepoint, so a rollback discards only that
                // file's inserts.
                statement.execute("savepoint start");
            } else if (state != 0) {
                // A line such as "Make\tCanon" gives tag "Make" and trimmed value "Canon"; lines
                // without a tab are ignored.
                int n3 = line.indexOf('\t');

                if (n3 != -1) {
                    String orgTag = line.substring(0, n3);
                    String tagValue = line.substring(n3 + 1).trim();

                    // store original datetime in file table
                    if (orgTag.equals("DateTimeOriginal")) {
                        preparedStatement2.setString(4, tagValue);
                    }

                    Integer tagId;

                    // Only names already in the tag table are kept; such a tag always feeds the
                    // filter lists, even when it is not indexed for storage.
                    if ((tagId = (Integer) tagMap.get(orgTag)) != null) {
                        if (indexedTags != null) {
                            if (indexedTags.contains(orgTag)) {
                                tagRecords.add(new TagRecord(fileId, tagId.intValue(), tagValue));
                            }
                        } else {
                            tagRecords.add(new TagRecord(fileId, tagId.intValue(), tagValue));
                        }

                        tagNames.add(orgTag);
                        tagValues.add(tagValue);
                    }
                }
            }
        }

        // When the tool path ends in "exe", WinProcess kills the process together with its child
        // processes; elsewhere the process is simply destroyed.
        if (fileCanceled) {
            if (BelvaBex.exifToolFile.getAbsolutePath().endsWith("exe")) {
                (new WinProcess(process)).killRecursively();
            } else {
                process.destroy();
            }
        } else {
            try {
                // The last file has no following header, so its pending record is flushed here
                // with the same filter, replace and insert steps as in the loop.
                if (state != 0) {
                    if (filterPassed || Boolean.TRUE.equals(
                            BelvaBex.evaluateExpression(BelvaBex.checkTags(
                            requiredTags, tagNames, tagValues)))) {
                        if (replaceExisting) {
                            preparedStatement4.setInt(1, fileId2);
                            preparedStatement4.executeUpdate();

                            preparedStatement5.setInt(1, fileId2);
                            preparedStatement5.executeUpdate();

                            deleteCachedThumbnail(dir, fileName);
                        }

                        preparedStatement2.execute();
                        Iterator iterator1 = tagRecords.iterator();

                        while (iterator1.hasNext()) {
                            TagRecord rec = (TagRecord) iterator1.next();
                            preparedStatement3.setInt(1, rec.fileId);
                            preparedStatement3.setInt(2, rec.tagId);
                            preparedStatement3.setString(3, rec.value);
                            preparedStatement3.addBatch();
                        }

                        preparedStatement3.executeBatch();
                        statement.execute("commit");
                    }
                }
            } catch (SQLException sqlException2) {
                statement.execute("ROLLBACK TO SAVEPOINT start");
            }

            reader.close();
        }
        preparedStatement.close();
        preparedStatement2.close();
        preparedStatement3.close();
        preparedStatement4.close();
        preparedStatement5.close();

        return fileCanceled;
    }

    /**
     * Returns false for a missing file, and also when the on-disk name differs: asking for "A.JPG"
     * where the canonical path ends in "a.jpg" gives false.
     */
    public static boolean isCanonicalFile(File file) throws IOException {
        return file.exists() && file.getCanonicalPath().endsWith(file.getName());
    }

    static void deleteCachedThumbnail(String directory, String fileName) {
        // the thumbnail cache is split into two directory levels taken from the path hash
        int n = (directory + File.separator + fileName).hashCode();
        // The & 0xFF masks keep each part in 0..255 even for a negative hash: a hash of 0x1234ABCD
        // gives folders "cd" then "ab". These are appended directly to thumbnailDir, which
        // therefore has to end with a separator.
        int n2 = n & 0xFF;
        int n3 = n >> 8 & 0xFF;
        StringBuilder builder = new StringBuilder(BelvaBex.thumbnailDir);
        builder.append(String.format("%02x", new Integer(n2)));
        builder.append(File.separator);
        builder.append(String.format("%02x", new Integer(n3)));

        (new File(builder.toString(), fileName)).delete();
    }

    // scans using the recursion and extension settings, skipping unchanged files
    static boolean importDirectory(File file, Connection connection,
            HashMap tagMap, Statement statement,
            boolean forceReimport, BackgroundTask2 task,
            boolean applyFilters) throws SQLException, IOException {
        // Directory mode passes singleMode false and noVerifyModTime false, so recursion and
        // extension settings apply and files whose stored time matches are skipped.
        return importFileEntries(file, connection, tagMap, statement, forceReimport, task,
                applyFilters, false, false);
    }

}
