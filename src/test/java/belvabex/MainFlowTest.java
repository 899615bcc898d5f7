/*
 * Drives the main window's flows on the running program set up by AppTest: start-up and the
 * ExifTool prompt, grouping files into the tree, showing a file's image and tags, background
 * thumbnails with their disk cache, zooming and panning, the EXIF pane's popups and binary export,
 * saving preferences on exit, and inputs that must not stop the program. Each step runs on the
 * event thread through EventQueue.invokeAndWait or invokeLater, then calls idle() before reading
 * the shared singletons (BelvaBex statics, AppPrefs, ImagePanel, ExifPane). invokeLater is used
 * wherever a modal dialog will open, so that this thread stays free to answer it. The helpers poll
 * Window.getWindows() to answer file choosers and click popup items. saved() reads PREFS back to
 * check what the next start would restore.
 */
package belvabex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.*;

import org.junit.jupiter.api.Test;

class MainFlowTest extends AppTest {
	static final File MINE = new File(HOME, "mainflow"); // my folders, outside ~/Pictures
	/**
	 * The preferences file that saved() deserializes and that the restart test loads with
	 * AppPrefs.load.
	 */
	static final File PREFS = new File(BelvaBex.appDataDir + "prefs", "prefs");

	@Test
	void startOpensTheMainWindowWithExifToolsTags() throws Exception {
		assertTrue(BelvaBex.mainFrame.isShowing());
		assertEquals("File", BelvaBex.mainFrame.getJMenuBar().getMenu(0).getText());
		assertTrue(BelvaBex.tagNames.contains("Make"));
		assertTrue(BelvaBex.supportedTypes.contains("JPG"));
		assertTrue(UIManager.getLookAndFeel().getName().contains("Graphite"));
	}

	@Test
	void buildTreeGroupsTheFilesByFileType() throws Exception {
		// Grouping by FileType makes the shared pictures fall into two groups: the two JPEGs and
		// the one PNG.
		AppPrefs.getInstance().setTag("FileType");
		buildTree();
		assertEquals("FileType[JPEG[canon.jpg, nikon.jpg], PNG[plain.png]]", shape(root()));
	}

	@Test
	void aFileNodeShowsItsImageAndTags() throws Exception {
		buildTree();
		EventQueue.invokeAndWait(() -> ImageTree.selectNode(node("canon.jpg")));
		idle();
		assertEquals("canon.jpg", ImagePanel.getInstance().getSelectedRecord().name);
		assertEquals("Canon", ExifPane.getInstance().getTagValue("Make"));
	}

	@Test
	void startWithoutExifToolAsksForItLoadsItsTagsAndKeepsItsPath() throws Exception {
		JFrame old = BelvaBex.mainFrame;
		AppPrefs.getInstance().setExiftoolPath("");
		AppPrefs.save(null); // as on a fresh home
		// Both are cleared so the checks below pass only if the new start locates ExifTool and
		// reads its tag names again.
		BelvaBex.exifToolFile = null;
		BelvaBex.tagNames.clear();
		// invokeLater, not invokeAndWait, because the start shows a modal message that answer()
		// must close from this thread.
		EventQueue.invokeLater(new StartupTask(false));
		assertEquals("Please locate the ExifTool program.", answer("OK"));
		choose(new File("/usr/bin/exiftool"));
		idle();
		// The frame from before this start is disposed only once the new start has run.
		old.dispose();
		assertEquals(new File("/usr/bin/exiftool"), BelvaBex.exifToolFile);
		assertTrue(BelvaBex.tagNames.contains("Make"));
		// Reading the file shows that the chosen path was written to disk, not only kept in
		// memory.
		assertEquals("/usr/bin/exiftool", saved().getExiftoolPath());
	}

	@Test
	void aGroupNodeShowsThumbnailsLoadedInTheBackgroundAndCachedOnDisk() throws Exception {
		buildTree();
		FileRecord canon = (FileRecord) node("canon.jpg").getUserObject();
		// Emptying both the memory map and the disk cache forces the thumbnail to be made again in
		// the background.
		BelvaBex.thumbnails.clear();
		DBAction.deleteCachedThumbnail(canon.path, canon.name);
		select("JPEG");
		assertEquals("Thumb", MainPane.getInstance().getCurrentPanelName());
		// Polls at most 200 times at 50 ms (about 10 s) until both JPEG thumbnails are in the map.
		for (int i = 0; i < 200 && BelvaBex.thumbnails.size() < 2; i++) {
			Thread.sleep(50);
		}
		idle();
		assertTrue(BelvaBex.thumbnails.containsKey(new File(canon.path, canon.name).getAbsolutePath()));
		assertNotNull(find(ThumbnailPanel.getInstance(), ImageButton.class).getIcon());
		File cached = cached("canon.jpg");
		// The cached image keeps the 64-pixel width that the zoom test also uses for these
		// pictures.
		assertEquals(64, ImageIO.read(cached).getWidth());
		// the catalog deletes a changed file's thumbnail where the panel cached it
		DBAction.deleteCachedThumbnail(canon.path, canon.name);
		assertFalse(cached.exists());
	}

	@Test
	void theWheelZoomsDraggingPansAndCtrlMResets() throws Exception {
		buildTree();
		select("nikon.jpg");
		ImagePanel p = ImagePanel.getInstance();
		// centred is where an unzoomed 64-pixel-wide image sits: for an 800-pixel panel, (800 -
		// 64) / 2 = 368.
		int x = p.getWidth() / 2, y = p.getHeight() / 2, centred = (p.getWidth() - 64) / 2;
		assertEquals(centred, drag(p, x, y)); // an image not zoomed does not move
		mouse(p, MouseEvent.MOUSE_MOVED, x, y, 0);
		// A wheel event of -150 units at the panel's centre; the panel ends at scale 16, so the
		// 64-pixel image becomes 1024 wide.
		EventQueue.invokeAndWait(() -> p.dispatchEvent(new MouseWheelEvent(p, MouseEvent.MOUSE_WHEEL, 0, 0, x, y, 0,
				false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -150)));
		idle();
		assertEquals(16.0, p.scale, 1e-9);
		assertEquals(64 * 16, p.scaledWidth);
		int zoomedX = p.imageX;
		// Once zoomed, a 40-pixel drag moves the image by exactly 40, and it stays there after
		// release.
		assertEquals(zoomedX + 40, drag(p, x, y));
		assertEquals(zoomedX + 40, p.imageX);
		MainPane m = MainPane.getInstance();
		// The action is looked up through the same input map a Ctrl+M press goes through, so the
		// key binding is tested, not only the action.
		Object key = m.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.get(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK));
		EventQueue.invokeAndWait(() -> m.getActionMap().get(key).actionPerformed(null));
		idle();
		assertEquals(1.0, p.scale);
		assertEquals(centred, p.imageX);
	}

	@Test
	void exifPanePopupsCopyTheValueAndKeepUserTagsForEveryImage() throws Exception {
		buildTree();
		select("canon.jpg");
		ExifPane pane = ExifPane.getInstance();
		popup(pane.allList, "Make: ", "Copy Value");
		assertEquals("Canon", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		popup(pane.allList, "Make: ", "Add To User Tags 1");
		popup(pane.allList, "ISO: ", "Add To User Tags 2");
		// The user lists keep tag names across images, so picking Make and ISO on canon.jpg shows
		// nikon.jpg's values.
		select("nikon.jpg");
		assertEquals(Arrays.asList("-User", "Make: Nikon"), items(pane.userList));
		assertEquals(Arrays.asList("-User", "ISO: 800"), items(pane.userList2));
		popup(pane.userList, "Make: ", "Remove From User Tags 1");
		popup(pane.userList2, "ISO: ", "Remove From User Tags 2");
		// After the removals, switching back to the first tab must show both user lists empty.
		EventQueue.invokeAndWait(() -> find(pane, JTabbedPane.class).setSelectedIndex(0));
		assertEquals(0, pane.userList.getModel().getSize() + pane.userList2.getModel().getSize());
		assertEquals("[][]", "" + pane.getUserTags() + pane.getUserTags2());
	}

	@Test
	void exportDataWritesTheBinaryTagToTheChosenFile() throws Exception {
		File dir = new File(MINE, "export");
		dir.mkdirs();
		File small = image(dir, "small.jpg");
		// ExifTool's "<=" form writes small.jpg's bytes into thumb.jpg as its ThumbnailImage tag.
		image(dir, "thumb.jpg", "-ThumbnailImage<=" + small);
		buildTree(dir);
		select("thumb.jpg");
		File out = new File(MINE, "out.bin");
		// Deleted first so that the byte comparison cannot pass on a file from an earlier run.
		out.delete();
		popup(ExifPane.getInstance().allList, "ThumbnailImage: (Binary data", "Export Data");
		choose(out);
		assertEquals("Tag data exported.", answer("OK"));
		assertArrayEquals(Files.readAllBytes(small.toPath()), Files.readAllBytes(out.toPath()));
	}

	@Test
	void exitAndClosingTheWindowSaveWhatTheNextStartRestores() throws Exception {
		ExifPane pane = ExifPane.getInstance();
		JTabbedPane tabs = find(pane, JTabbedPane.class);
		Rectangle bounds = new Rectangle(30, 20, 1000, 700);
		// With the bounds cleared, the bounds restored later can only come from what exit saved.
		AppPrefs.getInstance().setFrameBounds(null);
		pane.setUserTags(new ArrayList(Arrays.asList("Make:")));
		pane.setUserTags2(new ArrayList(Arrays.asList("ISO:")));
		EventQueue.invokeAndWait(() -> {
			BelvaBex.mainFrame.setBounds(bounds);
			tabs.setSelectedIndex(2);
			BelvaBex.mainFrame.add(BelvaBex.toolBar, BorderLayout.WEST); // docked at the left, as a drag docks it
			BelvaBex.toolBar.setOrientation(SwingConstants.VERTICAL);
		});
		CatalogTest.preferences(c -> {}); // OK leaves the docked toolbar as it is
		// ExitAction must end in System.exit; exits() blocks that and fails if it never happens.
		exits(() -> new BelvaBex.ExitAction().actionPerformed(null));
		assertEquals(2, saved().getSelectedExifTab());
		// The window-closing path must save as well: the restored pane below expects tab 1, not
		// the 2 saved by ExitAction.
		EventQueue.invokeAndWait(() -> tabs.setSelectedIndex(1));
		exits(() -> BelvaBex.mainFrame.dispatchEvent(new WindowEvent(BelvaBex.mainFrame, WindowEvent.WINDOW_CLOSING)));
		// the next start reads the saved preferences
		AppPrefs.load(PREFS);
		JFrame old = BelvaBex.mainFrame;
		// The old frame is moved to other bounds so a match below can only come from the loaded
		// preferences.
		EventQueue.invokeAndWait(() -> old.setBounds(0, 0, 500, 400));
		EventQueue.invokeAndWait(new StartupTask(false));
		idle();
		old.dispose();
		assertEquals(bounds, BelvaBex.mainFrame.getBounds());
		ExifPane[] next = new ExifPane[1]; // made as the next start makes it
		// A new ExifPane reads its tab and user tags from the loaded preferences.
		EventQueue.invokeAndWait(() -> next[0] = newExifPane());
		assertEquals(1, next[0].getSelectedTabIndex());
		assertEquals("[Make:][ISO:]", "" + next[0].getUserTags() + next[0].getUserTags2());
		assertEquals(BorderLayout.WEST, ((BorderLayout) BelvaBex.mainFrame.getContentPane().getLayout())
				.getConstraints(BelvaBex.toolBar));
		assertEquals(SwingConstants.VERTICAL, BelvaBex.toolBar.getOrientation());
		// Puts the tags, tab and toolbar back and saves them; the frame bounds are then cleared
		// and saved again so later tests start without them.
		pane.setUserTags(null);
		pane.setUserTags2(null);
		EventQueue.invokeAndWait(() -> {
			tabs.setSelectedIndex(0);
			BelvaBex.mainFrame.add(BelvaBex.toolBar, BorderLayout.NORTH);
		});
		SettingsTest.prefs(c -> SettingsTest.set(c, "Toolbar:", "Horizontal"));
		assertEquals(SwingConstants.HORIZONTAL, BelvaBex.toolBar.getOrientation());
		exits(() -> BelvaBex.exit()); // saves them as they were
		AppPrefs.getInstance().setFrameBounds(null);
		AppPrefs.save(null);
	}

	@Test
	void harmlessMistakesLeaveTheProgramRunning() throws Exception {
		File dir = new File(MINE, "mixed");
		dir.mkdirs();
		Files.write(new File(dir, "notes.txt").toPath(), "hello".getBytes());
		// A blank PNG, which carries no EXIF data, beside a plain text file.
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "noexif.png"));
		buildTree(dir);
		assertEquals("FileType[PNG[noexif.png], TXT[notes.txt]]", shape(root()));
		select("notes.txt");
		assertEquals("TXT", ExifPane.getInstance().getTagValue("FileType"));
		select("noexif.png");
		assertEquals("noexif.png", ImagePanel.getInstance().getSelectedRecord().name);
		assertNull(ExifPane.getInstance().getTagValue("Make"));
		assertFalse(ExifPane.getInstance().allData.contains("---- BelvaBex ----"));
		File empty = new File(MINE, "empty");
		empty.mkdirs();
		buildTree(empty);
		// An empty folder leaves only the root and reports zero files instead of failing.
		assertEquals("FileType", shape(root()));
		assertEquals("0 files", statusText());
		// Starts as a non-null file so that null afterwards proves the cancelled chooser returned
		// null.
		File[] chosen = { new File("x") };
		EventQueue.invokeLater(() -> chosen[0] = BelvaBex.chooseExifTool(BelvaBex.mainFrame, false));
		choose(null);
		idle();
		assertNull(chosen[0]);
		// Cancelling keeps the ExifTool path already stored.
		assertEquals("/usr/bin/exiftool", AppPrefs.getInstance().getExiftoolPath());
		for (Window w : Window.getWindows()) {
			assertFalse(w instanceof JDialog && w.isShowing(), "no error dialog");
		}
	}

	static void select(String name) throws Exception {
		EventQueue.invokeAndWait(() -> ImageTree.selectNode(node(name)));
		idle();
	}

	/** the tree of one folder; the next build reads the folders of the preferences again */
	static void buildTree(File dir) throws Exception {
		BelvaBex.setScanDirs(Collections.singletonList(dir));
		buildTree();
		BelvaBex.applyPrefs(AppPrefs.getInstance());
	}

	static ExifPane newExifPane() {
		try {
			// The constructor is not public, so it is made accessible through reflection.
			java.lang.reflect.Constructor<ExifPane> c = ExifPane.class.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** the preferences as the next start reads them */
	static AppPrefs saved() throws Exception {
		// The whole AppPrefs object is read back with Java serialization, as stored in PREFS.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(PREFS))) {
			return (AppPrefs) in.readObject();
		}
	}

	static File cached(String name) throws Exception {
		try (java.util.stream.Stream<java.nio.file.Path> s = Files.walk(new File(BelvaBex.thumbnailDir).toPath())) {
			// Path.endsWith compares whole name elements, so only a file named exactly so matches;
			// get() throws if none was cached.
			return s.filter(p -> p.endsWith(name)).findFirst().get().toFile();
		}
	}

	static void mouse(Component c, int id, int x, int y, int button) throws Exception {
		// Marks the event as a popup trigger only for button 3, with a click count of 1.
		EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, y, 1, button == 3, button)));
		idle();
	}

	/** drags the mouse by (40, 40); the image's x while dragged */
	static int drag(ImagePanel p, int x, int y) throws Exception {
		mouse(p, MouseEvent.MOUSE_PRESSED, x, y, 1);
		mouse(p, MouseEvent.MOUSE_DRAGGED, x, y, 0);
		mouse(p, MouseEvent.MOUSE_DRAGGED, x + 40, y + 40, 0);
		// The image's x is read before release, while the drag is still in progress.
		int dragged = p.imageX;
		mouse(p, MouseEvent.MOUSE_RELEASED, x + 40, y + 40, 1);
		return dragged;
	}

	/** right-clicks the line starting so (on its tab) and clicks the popup's item */
	static void popup(JList list, String line, String item) throws Exception {
		// The list's scroll pane is the tab; it is selected first so the list is shown and its
		// cell bounds are real.
		Component tab = SwingUtilities.getAncestorOfClass(JScrollPane.class, list);
		EventQueue.invokeAndWait(() -> {
			((JTabbedPane) tab.getParent()).setSelectedComponent(tab);
			list.clearSelection();
		});
		List<String> items = items(list);
		// The first line starting with the text; get() throws if no line matches.
		int i = items.indexOf(items.stream().filter(s -> s.startsWith(line)).findFirst().get());
		Rectangle r = list.getCellBounds(i, i);
		mouse(list, MouseEvent.MOUSE_PRESSED, r.x + 2, r.y + 2, 3);
		for (Window w : Window.getWindows()) {
			JPopupMenu menu = w.isShowing() ? find(w, JPopupMenu.class) : null;
			for (Component c : menu != null && menu.isShowing() ? menu.getComponents() : new Component[0]) {
				if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText())) {
					// Clicked with invokeLater after hiding the menu, because an item such as
					// Export Data opens a modal chooser that would block invokeAndWait.
					EventQueue.invokeLater(() -> {
						menu.setVisible(false);
						((JMenuItem) c).doClick(0);
					});
					idle();
					return;
				}
			}
		}
		throw new AssertionError("no " + item);
	}

	static List<String> items(JList list) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < list.getModel().getSize(); i++) {
			items.add((String) list.getModel().getElementAt(i));
		}
		return items;
	}

	/** answers the file chooser with the file (null: cancels it) */
	static void choose(File file) throws Exception {
		// Waits up to 400 times 50 ms (about 20 s) for a showing window that holds a file chooser.
		for (int i = 0; i < 400; i++) {
			for (Window w : Window.getWindows()) {
				JFileChooser fc = w.isShowing() ? find(w, JFileChooser.class) : null;
				if (fc != null) {
					EventQueue.invokeAndWait(() -> {
						if (file == null) {
							fc.cancelSelection();
						} else {
							fc.setSelectedFile(file);
							fc.approveSelection();
						}
					});
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no file chooser");
	}

	/** runs code that exits on the event thread, with System.exit blocked; fails unless it exits */
	@SuppressWarnings("removal")
	static void exits(Runnable code) throws Exception {
		// An array so the lambda on the event thread can record the exit.
		boolean[] exited = { false };
		// Every permission is allowed except exit, which throws a SecurityException that the
		// runnable below catches and records.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			EventQueue.invokeAndWait(() -> {
				try {
					code.run();
				} catch (SecurityException e) {
					exited[0] = true;
				}
			});
		} finally {
			// Removed in finally so later tests and the JVM can exit again even if the code throws
			// something else.
			System.setSecurityManager(null);
		}
		assertTrue(exited[0]);
	}
}
