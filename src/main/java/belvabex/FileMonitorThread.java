/*
 * Runs a background loop that keeps the catalog in step with the files on disk. Each pass walks
 * every watched folder and imports matching files that are new or whose modification time differs
 * from the stored one. It then checks each cataloged directory in the tree and re-imports rows
 * whose file fails DBAction.isCanonicalFile. The database connection is opened lazily and shared
 * by both steps; pause() makes the thread commit, drop the connection and wait, and
 * resumeMonitor() lets it continue and reopen it. stopMonitor() sets the finished flag, which
 * every step checks, and then joins the thread.
 */
package belvabex;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/** the disk monitor thread */
public class FileMonitorThread extends Thread {
	/**
	 * Paths of the watched root folders, read as Strings.
	 */
	private List folders;
	/**
	 * pauseLock guards paused and is where the thread waits while paused; waitLock is how the
	 * thread tells pause() that it has stopped or ended.
	 */
	private final Object pauseLock = new Object();
	private final Object waitLock = new Object();
	private boolean paused;
	/**
	 * Set by the monitor once it is parked in checkPause, so that pause() can return.
	 */
	private volatile boolean waiting;
	private Connection connection;
	private Statement statement;
	private PreparedStatement modTimeStatement;
	private PreparedStatement fileNameStatement;
	/**
	 * False during the first pass, so the throttling in checkPause only begins with the second
	 * pass.
	 */
	private boolean started;
	/**
	 * Checked after each file and each step; setting it ends run at the next check.
	 */
	private volatile boolean finished;
	private int counter = 0;
	/**
	 * Set whenever a pass imports anything, and reset at the start of each pass.
	 */
	private boolean modified;
	/**
	 * Lower-case extensions from the preferences; "*" accepts every file and an empty list falls
	 * back to BelvaBex.supportedTypes.
	 */
	private List fileTypes;
	
	/** constructor for monitor class */
	public FileMonitorThread(List folders) {
		super("filemonitor");
		this.folders = folders;
		String ext = BelvaBex.fileTypes.toLowerCase();
		// get watched file extensions from pref list
		fileTypes = Arrays.asList(AppUtils.split(ext, ','));
	}
	
	/** thread method that runs on thread start */
	@Override
	public void run() {
		try {			
			monitor:
			while (true) {
				modified = false;
				// Any step that sees finished falls through to the break, which leaves the endless
				// outer loop.
				for (String dir : (List<String>) folders) {
					File[] files = new File(dir).listFiles();
					scanFiles(files);
					if (!finished) {
						// search files within the current folder
						List dirs = new ArrayList();
						dirs.add(dir);
						collectSubdirs(files, dirs);
						if (!finished) {
							syncDirectory(dirs);
							if (!finished) {
								continue;
							}
						}
					}
					break monitor;
				}
				if (modified) {
					// let user know catalog has been updated
					StatusBar.getInstance().showMessage("Catalog Modified", 20000, false);
				}
				// Turns on throttling for every later pass.
				started = true;
			}
		} catch (SQLException ex) {
			Logger.getLogger(FileMonitorThread.class.getName()).log(Level.SEVERE, null, ex);
		} finally {
			// Pending imports are committed before the connection reference is dropped.
			if (connection != null ) {
				try {
					statement.execute("commit");
				} catch (Exception ex) {
					ex.printStackTrace();
				}				
				connection = null;
			}
		}
		// Set after cleanup and signalled on waitLock, so a pause() caller blocked on a thread
		// that has ended can return.
		finished = true;
		synchronized(waitLock) {
			waitLock.notify();
		}
	}

	/** synchronize database metadata with items on disk */
	private void syncDirectory(List dirs) throws SQLException {
		// grab connection
		if (connection == null) {
			// A pause may have dropped the connection, so it is reopened here.
			openConnection();
		}
		if (connection != null) {
			for (String dir : (List<String>) dirs) {
				String path = dir.replace("\\", "/");
				ResultSet rs = null;
				try {
					fileNameStatement.setString(1, path);
					rs =  fileNameStatement.executeQuery();
					while (rs.next()) {
						String filename = rs.getString("FILENAME");
						File file = new File(dir, filename);
						// The query matches the directory exactly, so each entry in dirs,
						// subfolders included, gets its own lookup.
						if (!DBAction.isCanonicalFile(new File(dir, filename))) {
							modified = true;
							DBAction.importFile(connection, file, null);
						}
						checkPause();
						if (finished) {
							return;
						}
						// A pause between rows commits and drops the connection, so the sync
						// restarts from the first directory with a fresh connection.
						if (connection == null) {
							// connection was released while paused; start over
							syncDirectory(dirs);
							return;
						}
					}
				} catch (Exception ex) {
					Logger.getLogger(FileMonitorThread.class.getName()).log(Level.SEVERE, null, ex);
				} finally {
					if (rs != null) {
						rs.close();
					}
				}
			}
		}
	}

	/** open database connection 
	 * @throws SQLException */
	private void openConnection() throws SQLException {
		// Ensures the schema without deleting anything and prepares the two lookups used by
		// scanFiles and syncDirectory.
		connection = BelvaBex.getConnection();
		statement = connection.createStatement();
		DBAction.createSchema(connection, false, statement);
		modTimeStatement = connection.prepareStatement("SELECT MODTIME FROM FILE "
				+ "WHERE DIRECTORY = ? AND FILENAME = ?");
		fileNameStatement = connection.prepareStatement("SELECT FILENAME FROM FILE "
				+ "WHERE DIRECTORY = ?");
	}

	/** collect subdirectories in tree so that each can be read */
	private void collectSubdirs(File[] files, List names) {
		// Adds every directory below, dot-named ones included, depth first; a null from listFiles
		// on an unreadable folder is skipped.
		if (files != null) {			
			for (File file : files) {
				if (file.isDirectory()) {
					names.add(file.getAbsolutePath());
					collectSubdirs(file.listFiles(), names);
				}
			}
		}
	}

	/** read a folder, recursively, and add photos to photo list */
	private void scanFiles(File[] files) throws SQLException {
		if (files != null) {
			if (connection == null) {
				openConnection();
			}
			if (connection != null) {
				for (File file : files) {
					// Dot-named directories are not descended into.
					if (file.isDirectory() && !file.getName().startsWith(".")) {
						scanFiles(file.listFiles());
					} else {
						String filename = file.getName();
						String ext = null;
						// IMG_1.JPG gives ext jpg; a name with no dot leaves ext null, so the
						// supported-types fallback does not apply to it.
						int index = filename.lastIndexOf('.');
						if (index != -1 ) {
							ext = filename.substring(index + 1).toLowerCase();
						}
						if (fileTypes.contains(ext) || fileTypes.contains("*")
								|| (fileTypes.size() == 0 
									&& ext != null && BelvaBex.supportedTypes.contains(ext.toUpperCase()))) {
							String path = file.getParentFile().getAbsolutePath().replace("\\", "/");
							ResultSet rs = null;
							try {	
								modTimeStatement.setString(1, path);
								modTimeStatement.setString(2, filename);
								rs = modTimeStatement.executeQuery();
								if (rs.next()) {
									// A stored time that differs from the file's lastModified
									// means the file changed since import, and no stored row means
									// it is new; both cases import it.
									if (rs.getLong("MODTIME") != file.lastModified()) {
										try {
											modified = true;
											DBAction.importFile(connection, file, null);
										} catch (IOException ex) {
											Logger.getLogger(FileMonitorThread.class.getName()).log(Level.SEVERE, null, ex);
										}
									}
								} else {
									try {
										modified = true;
										DBAction.importFile(connection, file, null);
									} catch (IOException ex) {
										Logger.getLogger(FileMonitorThread.class.getName()).log(Level.SEVERE, null, ex);
									}
								}
							} catch (SQLException e) {
								Logger.getLogger(FileMonitorThread.class.getName()).log(Level.SEVERE, null, e);
							} finally {
								if (rs != null) { 
									rs.close(); 
								}
							}			
						}
					}
					// do breathers and backgrounding
					checkPause();
					// Throttling and pausing run after every entry, so stop and pause requests are
					// seen quickly.
					if (finished) {
						break;
					}
				}
			}
		}
	}

	/** called to implement throttling */
	private void checkPause() {
		// After the first pass, every 50th call sleeps 10 ms, e.g. calls 50, 100 and 150.
		if (started && ++counter % 50 == 0) {
			// sleep briefly every 50 items
			counter = 0;
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
			}
		}    
		synchronized (pauseLock) {
			while (paused) {
				try {
					// While paused, pending work is committed and the connection dropped, so the
					// next scan or sync reopens it.
					if (connection != null) {
						statement.execute("commit");
						connection = null;
					}
					synchronized(waitLock) {
						// Notifying under waitLock wakes pause(); the thread then waits on
						// pauseLock until resumeMonitor clears paused.
						waiting = true;
						waitLock.notify();
					}
					pauseLock.wait();
				} catch (Exception e) {
				}        
			}
		}
	}

	/** called to pause the monitor thread */
	public final void pause() {
		// Once the thread has ended there is nothing to pause.
		if (finished) {
			return;
		}
		synchronized(pauseLock) {
			paused = true;            
		}
		// Blocks the caller until the monitor is parked in checkPause, which can take until the
		// current file import finishes.
		synchronized(waitLock) {
			try {
				// until the monitor waits at its pause check, or has ended
				while (!waiting && !finished) {
					waitLock.wait();
				}
			} catch (InterruptedException ex) {
				Logger.getLogger(FileMonitorThread.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	/** called to resume the monitor thread */
	public final void resumeMonitor() {
		synchronized (pauseLock) {
			// Unpause 
			paused = false;
			// Clearing waiting means the next pause() blocks again until the monitor reaches its
			// wait.
			waiting = false;
			pauseLock.notify();
		}
	}

	/** called to stop the monitor thread */
	public final void stopMonitor() {
		if (finished) {
			return;
		}
		finished = true;
		// A paused thread is woken so it can see finished and leave run; join then blocks the
		// caller until it has done so.
		if (paused) {
			resumeMonitor();
		}
		try {
			this.join();
		} catch (InterruptedException ex) {
			Logger.getLogger(FileMonitorThread.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
}
