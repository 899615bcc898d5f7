/*
 * Exercises the catalog through the same dialogs a user opens. Before each test, DIR holds a.jpg
 * (Canon, ISO 100), b.jpg (Nikon, 200) and c.jpg (Sony, 800) and is the only catalog folder. After
 * each test, preferences, filters and the folder are reset and the catalog is refreshed.
 * importer() and preferences() open their dialog on the event queue, edit it on the event thread
 * and press its button through answer(). rows() then reads the current catalog with SQL to check
 * the result.
 */
package belvabex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.*;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.*;

import org.junit.jupiter.api.*;

/** The catalog: importer, tree from catalog, tag removal, folder monitor, named catalogs. */
class CatalogTest extends AppTest {
	static final File DIR = new File(HOME, "catalog");
	/**
	 * MAKES lists filename|Make ordered by filename, e.g. "a.jpg|Canon".
	 */
	static final String MAKES = "SELECT f.filename, d.value FROM file f JOIN data d ON d.file_id = f.file_id "
			+ "JOIN tag t ON t.tag_id = d.tag_id WHERE t.tag_name = 'Make' ORDER BY 1";
	String folder;

	@BeforeEach
	void files() throws Exception {
		DIR.mkdirs();
		// Clears files from earlier tests, such as d.jpg or a rewritten b.jpg.
		for (File f : DIR.listFiles()) {
			f.delete();
		}
		image(DIR, "a.jpg", "-Make=Canon", "-ISO=100");
		image(DIR, "b.jpg", "-Make=Nikon", "-ISO=200");
		image(DIR, "c.jpg", "-Make=Sony", "-ISO=800");
		// The current folder is saved here and put back in restore().
		folder = BelvaBex.folder;
		BelvaBex.folder = DIR.getAbsolutePath();
		AppPrefs.getInstance().clearFolders();
		AppPrefs.getInstance().addFolder(DIR.getAbsolutePath());
	}

	@AfterEach
	void restore() throws Exception {
		idle();
		AppPrefs prefs = AppPrefs.getInstance();
		prefs.setCurrentDB("Default");
		prefs.setScanFolders(false);
		prefs.setFilterDB(false);
		prefs.setIndexedTags(null);
		prefs.setCustomTags(null);
		prefs.setTag("FileType");
		prefs.clearFolders();
		BelvaBex.setFilters(null);
		BelvaBex.folder = folder;
		BelvaBex.refreshCatalog();
		AppPrefs.save(null);
	}

	@Test
	void importerBuildsThenUpdatesTheCatalog() throws Exception {
		// Clearing the property first means only this run's script can set it to "yes".
		System.clearProperty("built");
		String js = AppPrefs.getInstance().getJs();
		AppPrefs.getInstance().setJs("function onBuildCatalog() { java.lang.System.setProperty('built', 'yes'); }");
		importer(true, null);
		AppPrefs.getInstance().setJs(js);
		assertEquals("done", statusText());
		assertEquals("yes", System.getProperty("built"));
		assertEquals("[a.jpg|Canon, b.jpg|Nikon, c.jpg|Sony]", rows(MAKES).toString());
		// a.jpg is untouched and keeps its file_id, while the rewritten b.jpg must get a new one;
		// c.jpg is removed and d.jpg is added.
		List ids = rows("SELECT file_id FROM file WHERE filename IN ('a.jpg', 'b.jpg') ORDER BY filename");
		image(DIR, "b.jpg", "-Make=Pentax");
		new File(DIR, "c.jpg").delete();
		image(DIR, "d.jpg", "-Make=Leica");
		importer(false, null);
		assertEquals("[a.jpg|Canon, b.jpg|Pentax, d.jpg|Leica]", rows(MAKES).toString());
		List now = rows("SELECT file_id FROM file WHERE filename IN ('a.jpg', 'b.jpg') ORDER BY filename");
		assertEquals(ids.get(0), now.get(0)); // unchanged: skipped
		assertNotEquals(ids.get(1), now.get(1)); // changed: read again
	}

	@Test
	void importerAppliesTheFiltersAndTheIndexedTags() throws Exception {
		// The ISO-isn't-800 filter keeps c.jpg out once "Apply Filters" is ticked.
		BelvaBex.setFilters(new ArrayList(List.of(new ArrayList(List.of(new Filter("ISO", FilterCondition.ISNT, "800"))))));
		importer(true, p -> {
			box(p, "Apply Filters").setSelected(true);
			// Only the DBPanelMouseListener on the label is clicked, which opens the advanced
			// options so Make can be chosen as the indexed tag.
			for (java.awt.event.MouseListener l : find(p, JLabel.class).getMouseListeners()) {
				if (l instanceof DBPanelMouseListener) {
					l.mouseClicked(null); // "Advanced"
				}
			}
			find(p, SelectionPanel.class).setValue("Make");
		});
		assertEquals("[a.jpg|Canon, b.jpg|Nikon]", rows(MAKES).toString());
		// The test expects no ISO rows, while FileName rows remain for the two imported files.
		assertEquals("[0]", rows("SELECT COUNT(*) FROM data d JOIN tag t ON t.tag_id = d.tag_id WHERE tag_name = 'ISO'").toString());
		assertEquals("[2]", rows("SELECT COUNT(*) FROM data d JOIN tag t ON t.tag_id = d.tag_id WHERE tag_name = 'FileName'").toString());
	}

	@Test
	void cancelStopsTheImport() throws Exception {
		synchronized (BelvaBex.class) { // the import waits for the catalog until Cancel is pressed
			EventQueue.invokeLater(() -> DBAction.buildCatalog(true, false, true));
			JButton cancel = null;
			while (cancel == null || !cancel.isShowing()) {
				Thread.sleep(50);
				for (Window w : Window.getWindows()) {
					// The Cancel button is the JButton in the showing window that holds a
					// BusyPanel.
					cancel = w.isShowing() && find(w, BusyPanel.class) != null ? find(w, JButton.class) : cancel;
				}
			}
			EventQueue.invokeAndWait(cancel::doClick);
		}
		idle();
		// The test expects the cancelled import to leave exactly one file row.
		assertEquals("[1]", rows("SELECT COUNT(*) FROM file").toString());
	}

	@Test
	void buildTreeFromCatalogGivesTheTreeBuildTreeGives() throws Exception {
		importer(true, null);
		HashMap custom = new HashMap();
		// The custom tag "Brand" groups files whose Make starts with "N" as "N-brand"; a.jpg goes
		// under "-", and c.jpg is dropped by the ISO filter.
		custom.put("Brand", new ArrayList(List.of(new CustomTagInfo("N-brand",
				new ArrayList(List.of(new ArrayList(List.of(new Filter("Make", FilterCondition.STARTS_WITH, "N")))))))));
		AppPrefs.getInstance().setCustomTags(custom);
		BelvaBex.setFilters(new ArrayList(List.of(new ArrayList(List.of(new Filter("ISO", FilterCondition.ISNT, "800"))))));
		AppPrefs.getInstance().setTag("Brand,Make");
		buildTree();
		String fromExifTool = shape(root());
		// The tree is rebuilt from the catalog, and its shape must equal the one built by
		// ExifTool.
		new BelvaBex.DBRefreshAction(false).actionPerformed(null);
		idle();
		assertEquals("Brand,Make[-[Canon[a.jpg]], N-brand[Nikon[b.jpg]]]", fromExifTool);
		assertEquals(fromExifTool, shape(root()));
		assertEquals("grokdb", BelvaBex.databaseName);
	}

	@Test
	void removeFromCatalogTagsDeletesTheirRows() throws Exception {
		importer(true, null);
		buildTree();
		EventQueue.invokeAndWait(() -> ImageTree.selectNode(node("a.jpg")));
		idle();
		ExifPane pane = ExifPane.getInstance();
		EventQueue.invokeAndWait(() -> {
			for (int i = 0; i < pane.allList.getModel().getSize(); i++) {
				// Selects the ISO, Make and FileName lines of a.jpg's EXIF list.
				if (String.valueOf(pane.allList.getModel().getElementAt(i)).matches("(ISO|Make|FileName): .*")) {
					pane.allList.addSelectionInterval(i, i);
				}
			}
		});
		EventQueue.invokeLater(() -> new ExifListRemoveFromCatalogTagsAction(new ExifListMouseHandler(pane), "Remove From Catalog Tags")
				.actionPerformed(null));
		assertTrue(answer(JOptionPane.YES_OPTION).contains("delete the selected tags from the current catalog"));
		// ISO and Make rows for three files make 6; FileName keeps its 3 rows, as the next check
		// shows.
		assertEquals("Done. Rows removed from index: 6", answer("OK"));
		assertEquals("[]", rows(MAKES).toString());
		assertEquals("[3]", rows("SELECT COUNT(*) FROM data d JOIN tag t ON t.tag_id = d.tag_id WHERE tag_name = 'FileName'").toString());
		assertFalse(AppPrefs.getInstance().getIndexedTags().contains("ISO"));
	}

	@Test
	void scanFoldersKeepsTheCatalogInStep() throws Exception {
		importer(true, null);
		preferences(c -> box(c, "Scan Folders").setSelected(true));
		Thread monitor = monitor();
		assertNotNull(monitor);
		image(DIR, "b.jpg", "-Make=Pentax");
		new File(DIR, "c.jpg").delete();
		image(DIR, "d.jpg", "-Make=Leica");
		String step = "[a.jpg|Canon, b.jpg|Pentax, d.jpg|Leica]";
		// Polls for up to 20 seconds until the folder monitor has applied all three changes and
		// the status reports it.
		for (int i = 0; i < 200 && !(step.equals(rows(MAKES).toString()) && "Catalog Modified".equals(statusText())); i++) {
			Thread.sleep(100);
		}
		assertEquals(step, rows(MAKES).toString());
		assertEquals("Catalog Modified", statusText());
		// Holding the lock blocks the import, and the monitor thread must end meanwhile; it must
		// be running again once the import is done.
		synchronized (BelvaBex.class) { // the import waits for the catalog: the monitor is paused meanwhile
			EventQueue.invokeLater(() -> new DBAction().actionPerformed(null));
			answer("Import");
			for (int i = 0; i < 100 && monitor.isAlive(); i++) {
				Thread.sleep(50);
			}
			assertNull(monitor());
		}
		idle();
		assertNotNull(monitor());
		preferences(c -> box(c, "Scan Folders").setSelected(false));
		assertNull(monitor());
	}

	@Test
	void aNamedCatalogIsMadeAndUsedBesideDefault() throws Exception {
		importer(true, null);
		for (File f : new File(BelvaBex.appDataDir + "database").listFiles()) {
			// Catalog files are named "db" plus the name's hashCode plus an extension, so
			// leftovers of "Trips" from earlier runs are removed here.
			if (f.getName().startsWith("db" + "Trips".hashCode() + ".")) {
				f.delete();
			}
		}
		preferences(c -> c.dbComboBox.setSelectedItem("Trips"));
		assertTrue(AppPrefs.getInstance().getDbNames().contains("Trips"));
		EventQueue.invokeLater(() -> new BelvaBex.DBRefreshAction(false).actionPerformed(null));
		assertEquals("Index not found.", answer("OK")); // tree from a catalog never imported
		new File(DIR, "c.jpg").delete();
		importer(false, null);
		assertTrue(new File(BelvaBex.appDataDir + "database", "db" + "Trips".hashCode() + ".h2.db").exists());
		assertEquals("[a.jpg|Canon, b.jpg|Nikon]", rows(MAKES).toString());
		preferences(c -> c.dbComboBox.setSelectedItem("Default"));
		// Default still holds all three files from the first import.
		assertEquals("[a.jpg|Canon, b.jpg|Nikon, c.jpg|Sony]", rows(MAKES).toString());
	}

	@Test
	void importerMistakesAreHarmless() throws Exception {
		AppPrefs prefs = AppPrefs.getInstance();
		prefs.clearFolders();
		// The folder does not exist, yet the import must still end with "done".
		prefs.addFolder(new File(HOME, "nowhere").getAbsolutePath());
		importer(false, null);
		assertEquals("done", statusText());
		prefs.setCurrentDB("Old");
		prefs.addFolder(DIR.getAbsolutePath());
		File db = new File(BelvaBex.appDataDir + "database", prefs.getDatabaseName() + ".h2.db");
		Files.write(db.toPath(), new byte[4096]); // not a catalog of this H2
		importer(false, null);
		assertTrue(answer("OK").startsWith("Catalog created with older version of Belvabex."));
		importer(true, null);
		assertEquals("[a.jpg|Canon, b.jpg|Nikon, c.jpg|Sony]", rows(MAKES).toString());
		// A file table without the newer columns must also produce the older-version message.
		try (Connection c = BelvaBex.getConnection()) { // a file table from before FILETYPE
			c.createStatement().execute("DROP ALL OBJECTS");
			c.createStatement().execute("CREATE TABLE file(file_id INT, directory VARCHAR, filename VARCHAR)");
			c.createStatement().execute("commit");
		}
		importer(false, null);
		assertTrue(answer("OK").startsWith("Catalog created with older version of Belvabex."));
	}

	/** Tools > Catalog Importer..., its options set, then Import */
	static void importer(boolean delete, Consumer<DBPanel> options) throws Exception {
		// The dialog is modal, so it is opened with invokeLater and this thread waits through
		// shown().
		EventQueue.invokeLater(() -> new DBAction().actionPerformed(null));
		DBPanel panel = shown(DBPanel.class);
		EventQueue.invokeAndWait(() -> {
			box(panel, "Delete Existing Catalog").setSelected(delete);
			if (options != null) {
				options.accept(panel);
			}
		});
		answer("Import");
		idle();
	}

	/** Tools > Preferences..., edited, then OK */
	static void preferences(Consumer<Configuration> edit) throws Exception {
		EventQueue.invokeLater(BelvaBex::showPreferences);
		Configuration config = shown(Configuration.class);
		EventQueue.invokeAndWait(() -> edit.accept(config));
		answer(JOptionPane.OK_OPTION);
		idle();
	}

	static <T> T shown(Class<T> type) throws Exception {
		// The update clause sleeps 50 ms each round, giving about 20 seconds in all.
		for (int i = 0; i < 400; i++, Thread.sleep(50)) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && find(w, type) != null) {
					return find(w, type);
				}
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	static JCheckBox box(Container c, String text) {
		for (Component k : c.getComponents()) {
			// Searches depth-first for a checkbox whose text matches exactly.
			JCheckBox found = k instanceof JCheckBox && text.equals(((JCheckBox) k).getText()) ? (JCheckBox) k
					: k instanceof Container ? box((Container) k, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static Thread monitor() {
		// The folder monitor is found by its thread name, "filemonitor".
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("filemonitor") && t.isAlive()) {
				return t;
			}
		}
		return null;
	}

	/** rows of the current catalog, columns joined by "|" */
	static List rows(String sql) throws Exception {
		List out = new ArrayList();
		try (Connection c = BelvaBex.getConnection()) {
			ResultSet rs = c.createStatement().executeQuery(sql);
			while (rs.next()) {
				String row = rs.getString(1);
				// Columns 2 to n are appended after "|", so a two-column row reads "a.jpg|Canon".
				for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
					row += "|" + rs.getString(i);
				}
				out.add(row);
			}
		}
		return out;
	}
}
