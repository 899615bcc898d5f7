/*
 * Drives the running application's Swing UI to check settings files, the recent settings menu, the
 * Preferences dialog, Browse, the Help items, the toolbar, accelerators and menu restoring. A menu
 * item or action that opens a modal dialog is queued with invokeLater through later, then the test
 * thread polls for the showing dialog with await, edits it on the event thread through run or edt,
 * and closes it with the inherited answer. A call to idle follows. Preferences are saved to SNAP
 * once before all tests. After each test they are re-imported, and recent entries the test added
 * are removed from both the preferences list and the recent menu. at and collect find components
 * by button text or by the label just before them in a depth-first walk.
 */
package belvabex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.List;
import java.util.concurrent.*;
import java.util.function.Consumer;

import javax.swing.*;

import org.junit.jupiter.api.*;

/** Settings files, recent settings, preferences, Browse, the Help menu, toolbar, accelerators and menus. */
class SettingsTest extends AppTest {
	/**
	 * Holds the preferences as they were before any test ran; restore re-imports it after every
	 * test.
	 */
	static final File SNAP = new File(HOME, "snap7.bset");
	/**
	 * The file the preferences are persisted to; tests deserialize it with read to check what was
	 * written.
	 */
	static final File PREFS = new File(BelvaBex.appDataDir + "prefs", "prefs");
	/**
	 * Boxed because a JOptionPane's value is an Object, and an option dialog reports OK through
	 * it.
	 */
	static final Integer OK = Integer.valueOf(JOptionPane.OK_OPTION);
	/**
	 * A script kept in the settings; importing a file that holds it must register the Imported7
	 * command in BelvaBex.customMenuItems.
	 */
	static final String JS = "JSInterface.addCommand('Imported7', function(f) {});";
	/**
	 * Recent settings paths present before the tests; restore removes every other entry.
	 */
	static List keep;

	@BeforeAll
	static void snapshot() {
		AppPrefs.save(SNAP);
		// Copied into a new list so later changes to the live recent list cannot alter the
		// snapshot.
		keep = new ArrayList(AppPrefs.getInstance().getRecentSettings());
	}

	/** the preferences of the start again, through the program's own import; the recent list as it was */
	@AfterEach
	void restore() throws Exception {
		// Importing goes through RecentFileLoadTask, as the menu does, so SNAP itself may be added
		// to the recent list; the loop below removes it again unless it was there before.
		importFile(SNAP);
		List recent = AppPrefs.getInstance().getRecentSettings();
		// Walks backwards so removing index i does not shift entries not yet visited; the same
		// index is removed from recentMenu because its items follow the list order, as the import
		// test checks for item 0.
		for (int i = recent.size() - 1; i >= 0; i--) {
			if (!keep.contains(recent.get(i))) {
				recent.remove(i);
				BelvaBex.recentMenu.remove(i);
			}
		}
		AppPrefs.save(null);
	}

	@Test
	void exportSettingsWritesThePreferencesToTheChosenFile() throws Exception {
		File file = new File(HOME, "export7.bset");
		file.delete();
		JTabbedPane tabs = find(ExifPane.getInstance(), JTabbedPane.class);
		run(() -> {
			// Save Filters must be on, or the exported file carries null filters (see the next
			// test).
			AppPrefs.getInstance().setSaveFilters(true);
			settings(AppPrefs.getInstance());
			// Filters go to the application only, and the preference copy is cleared below, so the
			// exported filters must be taken from the application at export time.
			BelvaBex.setFilters(filters());
			ExifPane.getInstance().setUserTags(new ArrayList(List.of("ISO:")));
			// Expected back as 1, the value of SwingConstants.VERTICAL; the tab index 2 is
			// expected back as the selected EXIF tab.
			BelvaBex.toolBar.setOrientation(SwingConstants.VERTICAL);
			tabs.setSelectedIndex(2);
		});
		AppPrefs.getInstance().setFilters(null);
		later("Export Settings...");
		choose(file);
		idle();
		// Puts the tab back to 0, because restore does not reset it.
		run(() -> tabs.setSelectedIndex(0));
		AppPrefs s = read(file);
		assertEquals(List.of("Make", "[[Make Is Canon]]", "[Brand7]", "[ISO:]", JS, 1, 2),
				List.of(s.getTag(), "" + s.getFilters(), "" + s.getCustomTags().keySet(), "" + s.getUserTags(), s.getJs(),
						s.getTbOrientation(), s.getSelectedExifTab()));
	}

	@Test
	void toolsFiltersKeepsItsFiltersInThePreferencesAndExportOnlyWhileSaveFiltersIsOn() throws Exception {
		File file = new File(HOME, "filters7.bset");
		for (boolean save : new boolean[] { false, true }) {
			file.delete();
			AppPrefs.getInstance().setSaveFilters(save);
			AppPrefs.getInstance().setFilters(null);
			// Opened with invokeLater because the filter dialog is modal and would block the event
			// thread call until answered.
			EventQueue.invokeLater(() -> new FilterAction().actionPerformed(null));
			MainFilterPanel panel = await(MainFilterPanel.class);
			run(() -> panel.setFilters(filters()));
			answer("OK");
			idle();
			later("Export Settings...");
			choose(file);
			idle();
			// With save off, both the live preferences and the exported file hold null, giving
			// "nullnull"; with it on, both hold the filter, so one assert checks both.
			String kept = save ? "[[Make Is Canon]]" : "null";
			assertEquals(kept + kept, "" + AppPrefs.getInstance().getFilters() + read(file).getFilters());
		}
	}

	@Test
	void importSettingsTakesEffectAndRefreshesTheViews() throws Exception {
		buildTree();
		File file = new File(HOME, "import7.bset");
		AppPrefs p = AppPrefs.getInstance();
		settings(p);
		p.setFilters(filters());
		p.setUserTags(new ArrayList(List.of("ISO:")));
		// The settings are built in the live preferences and written out, then SNAP is loaded
		// back, so only the import can bring them into effect.
		AppPrefs.save(file);
		AppPrefs.load(SNAP);
		importFile(file);
		assertEquals("Make", root().getUserObject());
		// The imported filter Make Is Canon leaves canon.jpg and drops nikon.jpg.
		assertTrue(node("canon.jpg") != null && node("nikon.jpg") == null);
		assertEquals(List.of("ISO:"), ExifPane.getInstance().getUserTags());
		assertTrue(BelvaBex.customTags.containsKey("Brand7") && BelvaBex.customMenuItems.containsKey("Imported7"));
		assertEquals(file.getPath(), AppPrefs.getInstance().getRecentSettings().get(0));
		assertEquals(file.getPath(), BelvaBex.recentMenu.getItem(0).getText());
	}

	@Test
	void recentSettingsListTheLast20NewestFirstReimportOneAndDropAGoneOne() throws Exception {
		buildTree();
		// 21 files, one more than the menu keeps; only files[5] uses Make as its tree tag, so
		// reimporting it can be seen in the tree.
		File[] files = new File[21];
		for (int i = 0; i < files.length; i++) {
			files[i] = new File(HOME, "recent7-" + i + ".bset");
			AppPrefs.getInstance().setTag(i == 5 ? "Make" : "FileType");
			AppPrefs.save(files[i]);
		}
		for (File f : files) {
			importFile(f);
		}
		// Newest first and capped at 20: files[20] is item 0 and files[i] is item 20 - i, so
		// files[5] is item 15, and files[0] has fallen off.
		assertEquals(20, BelvaBex.recentMenu.getItemCount());
		assertEquals(files[20].getPath(), BelvaBex.recentMenu.getItem(0).getText());
		assertEquals(files[5].getPath(), BelvaBex.recentMenu.getItem(15).getText());
		assertFalse(AppPrefs.getInstance().getRecentSettings().contains(files[0].getPath()));
		// Clicking an older entry reimports it and moves it to the top.
		run(() -> BelvaBex.recentMenu.getItem(15).doClick());
		idle();
		assertEquals(files[5].getPath(), BelvaBex.recentMenu.getItem(0).getText());
		assertEquals(files[5].getPath(), AppPrefs.getInstance().getRecentSettings().get(0));
		assertEquals("Make", root().getUserObject());
		files[5].delete(); // gone: it says so and leaves the list
		// invokeLater because the error dialog that the missing file raises is modal.
		EventQueue.invokeLater(() -> BelvaBex.recentMenu.getItem(0).doClick());
		assertEquals("Unable to import setting.", answer(OK));
		idle();
		assertFalse(AppPrefs.getInstance().getRecentSettings().contains(files[5].getPath()));
		// With files[5] dropped, the next newest, files[20], is back on top.
		assertEquals(files[20].getPath(), BelvaBex.recentMenu.getItem(0).getText());
	}

	@Test
	void preferencesTakeEffectAndPersist() throws Exception {
		buildTree();
		File dir = new File(HOME, "f7");
		dir.mkdirs();
		image(dir, "d7.jpg");
		// Labels map to their fields through at; a String goes into a text field or combo box, a
		// Boolean into a check box.
		prefs(c -> set(c, "Export Width:", "320", "Export Height:", "240", "Original Size", true, "Export EXIF", false,
				"Apply Painter", true, "Export Folder:", dir.getPath(), "Slideshow Delay (sec):", "7", "File Types:", "jpg",
				"GraphicsMagick Types:", "TIFF,PSD", "Image Folder:", dir.getPath(), "Catalog:", "t7", "Toolbar:", "Vertical",
				"Sort Tree", true, "Scan Folders", true, "Disable Backup Files", true));
		// 1 is SwingConstants.VERTICAL; the list of GraphicsMagick types prints as [TIFF, PSD].
		assertEquals(List.of(320, 240, 7, true, false, true, "[TIFF, PSD]", 1), List.of(BelvaBex.exportWidth,
				BelvaBex.exportHeight, BelvaBex.slideshowDelay, BelvaBex.exportOriginalSize, BelvaBex.exportExif,
				BelvaBex.applyPainter, "" + BelvaBex.gfxMagickFileTypes, BelvaBex.toolBar.getOrientation()));
		// Scan Folders on starts a thread named filemonitor; File Types limited to jpg removes
		// plain.png from the tree.
		assertTrue(monitorRuns() && node("plain.png") == null);
		List<String> names = new ArrayList<>();
		node("JPEG").children().asIterator().forEachRemaining(n -> names.add(n.toString()));
		assertTrue(names.contains("d7.jpg")); // sorted, d7 of the folder read last comes before nikon
		// Sort Tree must order the children case-insensitively, whichever folder was read first.
		assertEquals(names.stream().sorted(String.CASE_INSENSITIVE_ORDER).toList(), names);
		AppPrefs s = read(PREFS);
		// isBackup is expected false because the dialog's check box is Disable Backup Files, which
		// is the opposite of the stored flag.
		assertEquals(List.of(320, 240, 7, true, false, true, "[TIFF, PSD]", 1, "jpg", dir.getPath(), "t7", true, true, false),
				List.of(s.getExportWidth(), s.getExportHeight(), s.getDelay(), s.isExportOriginalSize(), s.isExportExif(),
						s.isExportPainter(), "" + s.getGfxMagickFileTypes(), s.getTbOrientation(), s.getTypes(),
						s.getDefaultExportDir(), s.getCurrentDB(), s.isSortTree(), s.isScanFolders(), s.isBackup()));
		assertTrue(s.getFolders().contains(dir.getPath()));
		// Turning scanning off must stop the monitor thread, and the catalog is switched back
		// before t7 is removed.
		prefs(c -> set(c, "Scan Folders", false, "Catalog:", "Default"));
		assertFalse(monitorRuns());
		AppPrefs.getInstance().removeDbName("t7");
		// Catalog files are found by their name, "db" followed by the String hashCode of the
		// catalog name.
		File[] catalog = new File(BelvaBex.appDataDir + "database").listFiles((d, n) -> n.startsWith("db" + "t7".hashCode()));
		for (File f : catalog) {
			f.delete();
		}
	}

	@Test
	void anInvalidExportSizeOrSlideshowDelayIsRefused() throws Exception {
		// Raw bytes of the persisted preferences; a refused dialog must leave them unchanged.
		byte[] saved = Files.readAllBytes(PREFS.toPath());
		// Width 0 is refused; the error dialog comes up after prefs has pressed OK and is
		// dismissed by the answer below.
		prefs(c -> set(c, "Export Width:", "0"));
		assertEquals("Invalid Export Size", answer(OK));
		prefs(c -> set(c, "Slideshow Delay (sec):", "soon"));
		assertEquals("Invalid Slideshow Delay", answer(OK));
		idle();
		assertArrayEquals(saved, Files.readAllBytes(PREFS.toPath()));
	}

	@Test
	void aNewExifToolReloadsTheTagNames() throws Exception {
		File fake = new File(HOME, "exiftool7");
		// A shell script that prints a fixed tag list for -list and passes any other call to
		// /usr/bin/exiftool, so the change of tag names can be seen.
		Files.writeString(fake.toPath(), "#!/bin/sh\n[ \"$1\" = -list ] && { echo 'Tags:'; echo '  Make Fake7'; exit 0; }\n"
				+ "exec /usr/bin/exiftool \"$@\"\n");
		fake.setExecutable(true);
		prefs(c -> set(c, "ExifTool:", fake.getPath()));
		// Setting a new ExifTool path must reload the tag names from that program at once.
		assertEquals(List.of("Make", "Fake7"), BelvaBex.tagNames);
		assertEquals(fake.getPath(), AppPrefs.getInstance().getExiftoolPath());
		prefs(c -> set(c, "ExifTool:", "/usr/bin/exiftool"));
		assertTrue(BelvaBex.tagNames.contains("Model") && !BelvaBex.tagNames.contains("Fake7"));
	}

	@Test
	void theGateCheckBoxesAreHandedOn() throws Exception {
		buildTree();
		ArrayList filters = filters();
		BelvaBex.setFilters(filters);
		prefs(c -> set(c, "Allow Updates", true, "Native File Chooser", true, "Save Filters", true,
				"Cache Thumbnails", false, "Search Sub Folders", false));
		AppPrefs p = AppPrefs.getInstance();
		// Identity check: with Save Filters on, the preferences hold the same list object the
		// application filters with.
		assertTrue(p.isAllowUpdates() && p.isUseNativeChooser() && p.isSaveFilters() && p.getFilters() == filters);
		// Turning Search Sub Folders off must also clear BelvaBex.recursive.
		assertFalse(p.isUseCache() || p.isSearchSubFolders() || BelvaBex.recursive);
		assertNotNull(at(edt(() -> MultiImagePopup.create(new ArrayList())), "Keywords"));
		File cache = new File(BelvaBex.thumbnailDir);
		ImageButton button = edt(() -> new ImageButton((FileRecord) node("canon.jpg").getUserObject()));
		// Each pass wipes the disk cache and the in-memory thumbnails, then loads one thumbnail;
		// the cache folder must reappear only while caching is on.
		for (boolean on : new boolean[] { false, true }) {
			p.setUseCache(on);
			AppUtils.runCommand("rm", "-rf", cache.getPath());
			BelvaBex.thumbnails.clear();
			ThumbnailPanel.getInstance().setActive(true);
			ThumbnailPanel.getInstance().loadThumbnail(button);
			assertEquals(on, cache.exists());
		}
	}

	@Test
	void browseChoosesTheFoldersTheTreeIsBuiltFrom() throws Exception {
		File dir = new File(HOME, "b7");
		dir.mkdirs();
		image(dir, "b7.jpg");
		later("Browse...");
		ImageFolderBrowserPanel panel = await(ImageFolderBrowserPanel.class);
		// Add opens a modal file chooser, so it is clicked later and the chooser is answered by
		// choose.
		EventQueue.invokeLater(() -> ((AbstractButton) at(panel, "Add...")).doClick());
		choose(dir);
		run(() -> {
			// Removing the default picture folder leaves only the chosen folder to build the tree
			// from.
			find(panel, JList.class).setSelectedValue(PICTURES.getPath(), false);
			((AbstractButton) at(panel, "Remove")).doClick();
		});
		answer(OK);
		idle();
		assertEquals("FileType[JPEG[b7.jpg]]", shape(root()));
		// Opens Preferences and presses OK without edits, to show the Browse choice is not
		// overwritten there.
		prefs(c -> {}); // the choice stays after the preferences' OK
		assertEquals(List.of(dir.getPath()), AppPrefs.getInstance().getFolders());
	}

	@Test
	void aboutShowsNameVersionAndIconAndFaqNeedsABrowser() throws Exception {
		later("About");
		JOptionPane pane = await(JOptionPane.class);
		// The About message must begin with the name and version line and carry an icon.
		assertTrue(String.valueOf(pane.getMessage()).startsWith("BelvaBex 2.46\n") && pane.getIcon() != null);
		answer(OK);
		Desktop d = BelvaBex.desktop;
		// The FAQ item must exist exactly when a Desktop is present and supports browsing.
		assertEquals(d != null && d.isSupported(Desktop.Action.BROWSE), at(BelvaBex.mainFrame.getJMenuBar(), "FAQ") != null);
	}

	@Test
	void checkForUpdatesReadsTheVersionFileAtTheUpdateUrl() throws Exception {
		File version = new File(HOME, "version7.txt");
		// A file URL that never exists, so the third check must fail to read it.
		String gone = new File(HOME, "none7.txt").toURI().toString();
		String url = version.toURI().toString();
		AppPrefs.getInstance().setUpdateCheckUrl(url);
		// Line one is the offered version and line two becomes the next check URL; a version equal
		// to the running one gives no update.
		Files.writeString(version.toPath(), "2.46\n" + url + "\nhttp://127.0.0.1/news7\n");
		assertEquals("No updates available.", checkForUpdates());
		Files.writeString(version.toPath(), "9.0\n" + gone + "\nhttp://127.0.0.1/news7\n");
		// A higher version is reported and the URL from its second line replaces the update URL.
		assertTrue(checkForUpdates().startsWith("Update 9.0 is available."));
		assertEquals(gone, AppPrefs.getInstance().getUpdateCheckUrl()); // the next check reads there
		assertEquals("Unable to check for updates. Please try again later.", checkForUpdates());
	}

	@Test
	void toolbarButtonsAndAcceleratorsDoWhatTheirMenuItemsDo() throws Exception {
		List all = new ArrayList();
		collect(BelvaBex.mainFrame.getJMenuBar(), all);
		for (Component b : BelvaBex.toolBar.getComponents()) {
			// Every toolbar button must share its Action with some menu item; components that are
			// not buttons, such as separators, are skipped.
			assertTrue(!(b instanceof AbstractButton) || all.stream().anyMatch(
					i -> i instanceof JMenuItem && ((JMenuItem) i).getAction() == ((AbstractButton) b).getAction()));
		}
		BelvaBex.setTags("Make", false);
		// processKeyBindings sends the event through Swing's key bindings as a real Alt+Shift+B
		// press would; the tree is expected to switch to Make only after this keystroke.
		run(() -> SwingUtilities.processKeyBindings(new KeyEvent(MainPane.getInstance(), KeyEvent.KEY_PRESSED, 0,
				InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_B, KeyEvent.CHAR_UNDEFINED)));
		idle();
		assertEquals("Make", root().getUserObject());
		BelvaBex.setTags("FileType", false);
		run(() -> ((AbstractButton) BelvaBex.toolBar.getComponent(0)).doClick()); // Build Tree
		idle();
		assertEquals("FileType", root().getUserObject());
	}

	@Test
	void menusGetTheirItemsBackWhenTheyClose() throws Exception {
		for (MenuElement m : BelvaBex.mainFrame.getJMenuBar().getSubElements()) {
			JMenu menu = (JMenu) m;
			List items = List.of(menu.getMenuComponents());
			run(() -> {
				// Removes the first item, then opens and closes the menu; on close the menu must
				// have its full item list back, and the menu text names any menu that fails.
				menu.remove(0);
				menu.setSelected(true);
				menu.setSelected(false);
			});
			assertEquals(items, List.of(menu.getMenuComponents()), menu.getText());
		}
	}

	// ------------------------------------------------------------------ helpers

	static void run(Runnable r) throws Exception {
		// Blocks until r has finished on the event thread; an exception thrown there comes back
		// wrapped in an InvocationTargetException.
		EventQueue.invokeAndWait(r);
	}

	static <T> T edt(Callable<T> c) throws Exception {
		// A FutureTask carries the result, or the exception, from the event thread back; get
		// rethrows the latter as an ExecutionException.
		FutureTask<T> task = new FutureTask<>(c);
		EventQueue.invokeAndWait(task);
		return task.get();
	}

	static void importFile(File file) throws Exception {
		// idle is called before and after, so the import starts after earlier work and the caller
		// sees its effects.
		idle();
		run(() -> new RecentFileLoadTask(new JFrame[] { BelvaBex.mainFrame }, file).start());
		idle();
	}

	/** tree tag, custom tag and script of a settings file */
	static void settings(AppPrefs p) {
		p.setTag("Make");
		// One custom tag, Brand7, with an empty entry list; the HashMap wrapper makes it mutable.
		p.setCustomTags(new HashMap(Map.of("Brand7", new ArrayList())));
		p.setJs(JS);
	}

	static ArrayList filters() {
		// One tab holding one filter, Make Is Canon; it prints as [[Make Is Canon]].
		Filter f = new Filter("Make", FilterCondition.IS, "Canon");
		f.matchAll = true;
		return new ArrayList(List.of(new ArrayList(List.of(f))));
	}

	static AppPrefs read(File file) throws Exception {
		// Settings files and the preferences file are a serialized AppPrefs object, so plain
		// deserialization reads them.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (AppPrefs) in.readObject();
		}
	}

	static boolean monitorRuns() {
		// The file monitor is detected only by its thread name.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("filemonitor"));
	}

	static String checkForUpdates() throws Exception {
		later("Check For Updates");
		// Declines the dialog with NO and returns its message text for comparison.
		String msg = answer(Integer.valueOf(JOptionPane.NO_OPTION));
		idle();
		return msg;
	}

	/** Tools > Preferences..., the fields edited, OK */
	static void prefs(Consumer<Configuration> edit) throws Exception {
		idle();
		later("Preferences...");
		// Configuration is the dialog's content; edits run on the event thread before OK is
		// pressed.
		Configuration c = await(Configuration.class);
		run(() -> edit.accept(c));
		answer(OK);
		idle();
	}

	/** sets the field after each label, or the check box of that name */
	static void set(Container c, Object... pairs) {
		// pairs alternates label or check box text and value; a value of the wrong type throws
		// ClassCastException.
		for (int i = 0; i < pairs.length; i += 2) {
			Component f = at(c, (String) pairs[i]);
			if (f instanceof JComboBox) {
				((JComboBox) f).setSelectedItem(pairs[i + 1]);
			} else if (f instanceof JTextField) {
				((JTextField) f).setText((String) pairs[i + 1]);
			} else {
				((AbstractButton) f).setSelected((Boolean) pairs[i + 1]);
			}
		}
	}

	/** the button or menu item with this text, or the component after the label with this text */
	static Component at(Container c, String text) {
		List<Component> all = new ArrayList<>();
		collect(c, all);
		for (int i = 0; i < all.size(); i++) {
			Component x = all.get(i);
			// A button or menu item matches on its own text; a label matches and yields the next
			// component in the depth-first walk, which relies on each field following its label in
			// layout order.
			if (x instanceof AbstractButton && text.equals(((AbstractButton) x).getText())) {
				return x;
			}
			if (x instanceof JLabel && text.equals(((JLabel) x).getText())) {
				// A label that is last in the walk makes this throw IndexOutOfBoundsException.
				return all.get(i + 1);
			}
		}
		// null when nothing matches; callers that cast and click then fail with a
		// NullPointerException.
		return null;
	}

	static void collect(Component c, List all) {
		all.add(c);
		// A JMenu keeps its items in its popup rather than as children, so getMenuComponents is
		// walked to reach them.
		for (Component k : c instanceof JMenu ? ((JMenu) c).getMenuComponents()
				: c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			collect(k, all);
		}
	}

	/** clicks a menu item, later: its dialog blocks */
	static void later(String item) {
		// Queued so the test thread is not blocked by the modal dialog the item opens.
		EventQueue.invokeLater(() -> ((AbstractButton) at(BelvaBex.mainFrame.getJMenuBar(), item)).doClick());
	}

	/** waits for a showing dialog holding a component of that type */
	static <T> T await(Class<T> type) throws Exception {
		// Polls up to 400 times at 50 ms, about 20 seconds, and looks only at showing JDialogs;
		// the first match wins.
		for (int i = 0; i < 400; i++) {
			for (Window w : Window.getWindows()) {
				T found = w instanceof JDialog && w.isShowing() ? find(w, type) : null;
				if (found != null) {
					return found;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** chooses the file in the file chooser that opens */
	static void choose(File file) throws Exception {
		JFileChooser fc = await(JFileChooser.class);
		run(() -> {
			// Sets the selection as an array, which also serves a chooser in multi-selection mode,
			// then approves as if the user pressed the approve button.
			fc.setSelectedFiles(new File[] { file });
			fc.approveSelection();
		});
	}
}
