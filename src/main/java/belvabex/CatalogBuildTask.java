/*
 * Builds or updates the photo catalog on a background thread. It opens the database; when a full
 * rebuild was asked for, it recovers from an unreadable database file by deleting that file and
 * reconnecting. It then ensures the schema, maps tag names to ids, and imports each cataloged
 * folder through DBAction.importDirectory. On an incremental build it also drops rows and cached
 * thumbnails for files that are gone from disk, committing after each folder. The event-thread
 * callbacks clear the building flag and refresh the catalog, or turn known error messages into
 * advice for the user.
 */
package belvabex;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import lorbefen.UserCancelException;

/** background worker for the indexing process */
final class CatalogBuildTask extends BackgroundTask2 {

	/**
	 * When true the catalog is rebuilt from scratch: the unreadable-file recovery, schema creation
	 * and folder import all take this path, and the pruning of stale rows is skipped.
	 */
	private boolean deleteExisting;
	/**
	 * Passed through unchanged to DBAction.importDirectory for each folder.
	 */
	private boolean applyFilters;
	
	/** constructor */
	CatalogBuildTask(JFrame[] lockFor, boolean deleteExisting, boolean applyFilters) {
		super(true, lockFor);
		this.deleteExisting = deleteExisting;
		this.applyFilters = applyFilters;
	}

	/** executes in background thread */
	@Override
	protected final Object doInBackground() throws Exception {
		showStatus("Opening Catalog");
		AppPrefs.getInstance();
		Connection conn = null;
		AppPrefs.getInstance().getDatabaseName();
		try {
			conn = BelvaBex.getConnection();
		} catch (SQLException se) {
			String msg = "";
			if (deleteExisting) {
				// Old files may be discarded only on a full rebuild, and only when the driver
				// reports an unsupported file; any other connection error is rethrown.
				if ((msg = se.getMessage()) != null && msg.indexOf("Unsupported database file") != -1) {
					File dbdir = new File(BelvaBex.appDataDir + "database");
					if (dbdir.exists()) {
						DBAction.deleteFilesWithPrefix(dbdir, AppPrefs.getInstance().getDatabaseName(), 
								AppPrefs.getInstance().getCurrentDB(), this);
						conn = BelvaBex.getConnection();
					}
				}
				// If recovery did not run or the database folder is missing, conn is still null
				// and the original error goes on to onError.
				if (conn == null) {
					throw se;
				}
			} else {
				throw se;
			}
		}
		AppPrefs.save(null);
		// create statement used for general SQL and db creation.
		Statement stmt = conn.createStatement();
		DBAction.createSchema(conn, deleteExisting, stmt);
		// build tag map
		HashMap tagMap = new HashMap();
		ResultSet tmp = stmt.executeQuery("SELECT tag_id, tag_name FROM tag");
		while (tmp.next()) {
			tagMap.put(tmp.getString("tag_name"), tmp.getInt("tag_id"));
		}

		// folders to catalog
		ArrayList folders = BelvaBex.getFolderList();
		ResultSet rs2 = null;
		PreparedStatement s1 = conn.prepareStatement("DELETE FROM FILE WHERE file_id = ?");
		PreparedStatement s2 = conn.prepareStatement("DELETE FROM DATA WHERE file_id = ?");
		PreparedStatement s3 = conn.prepareStatement("SELECT file_id, filename, directory FROM file "
				+ "WHERE directory LIKE ?");
		// Folders that no longer exist skip the import, so deleted stays false and the pruning
		// below still runs for them.
		for (File dir : (ArrayList<File>) folders) {
			boolean deleted = false;
			// do actual import, unless directory was removed.
			if (dir.exists() && dir.isDirectory()) {
				deleted = DBAction.importDirectory(dir, conn, tagMap, stmt, deleteExisting, this, applyFilters);
			}

			// when building incrementally, remove catalog entries for files no longer on disk
			if (!deleted && !deleteExisting) {
				// Paths are compared in slash form, and the trailing % makes LIKE cover the folder
				// and its subfolders, e.g. C:\pics gives C:/pics%.
				String dirtest = dir.getAbsolutePath().replace("\\", "/");
				s3.setString(1, dirtest + "%");
				rs2 = s3.executeQuery();

				try {
					while (rs2.next()) {
						int id = rs2.getInt(1);
						String filename = rs2.getString(2);
						String directory = rs2.getString(3);
						File testfile = new File(directory, filename);
						// A row whose file fails DBAction.isCanonicalFile loses its FILE row, its
						// DATA rows and its cached thumbnail.
						if (!DBAction.isCanonicalFile(testfile)) {
							s1.setInt(1, id);
							s1.execute();
							s2.setInt(1, id);
							s2.execute();
							DBAction.deleteCachedThumbnail(directory, filename);
						}
						// A cancel ends only the scan of this folder; the commit below still runs
						// and the for loop continues with the next folder.
						throwIfCancelled();
					}
				} catch (UserCancelException uce) {
					// stop checking this folder
				}
				stmt.execute("commit");
			}
		}
		return null;
	}

	/** executes from the event dispatch thread after task completes */
	@Override
	protected final void onSuccess(Object result) {
		BelvaBex.catalogBuilding = false;
		StatusBar.getInstance().showMessage("done", 5000, false);
		BelvaBex.refreshCatalog();
	}

	/** executes if the task throws an exception */
	@Override
	protected final void onError(Throwable th) {
		String msg;
		// The message "mismatch" marks a catalog made with a different ExifTool, which can still
		// be searched but not updated.
		if ((msg = th.getMessage()) != null && msg.equals("mismatch")) {
			JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Existing catalog was created with a different "
				+ "version of ExifTool and cannot be updated.\n"
				+  "Please delete the existing catalog before building a new one.\n"
				+  "(You can still search the existing catalog.)");
		} else if (msg != null && (msg.indexOf("Unsupported database file") != -1
				|| msg.indexOf("MODTIME") != -1 || msg.indexOf("FILETYPE") != -1)) {
			JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Catalog created with older version of Belvabex. "
					+ "Check 'Delete Existing Catalog' on the Catalog Manager dialog before "
					+ "rebuilding the catalog.",
					"Database Error",
					JOptionPane.ERROR_MESSAGE);
		} else {
			th.printStackTrace();
			JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Please rebuild existing catalog.",
					"Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
