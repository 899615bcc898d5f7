/*
 * Drives the running program through the image tree's and the thumbnails' popup menus, the
 * full-screen views, the hover preview, dragging and .xz images. folder() builds one folder per
 * class with ExifTool-tagged images and a single image compressed under sub. It limits the scan to
 * that folder and registers a "Names" command that records each file name it receives in the
 * shared names list; restore() undoes these settings. Helpers dispatch real mouse and key events,
 * then wait through idle() or poll until the expected window or panel appears. The tests share one
 * tree and one names list, so each test clears or sets whatever state it checks.
 */
package belvabex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.awt.datatransfer.*;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.*;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.*;
import javax.swing.tree.TreePath;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.*;
import org.junit.jupiter.api.*;

/** the tree's and the thumbnails' popup menus, full-screen views, preview, drag, .xz images */
class ActionsTest extends AppTest {
	/**
	 * DIR holds the scanned images and OUT receives exports and playlists; folder() empties both
	 * first.
	 */
	static final File DIR = new File(HOME, "actions5"), OUT = new File(HOME, "out5");
	/**
	 * Filled by the "Names" command with the name of each file it is given.
	 */
	static final List names = new ArrayList();

	@BeforeAll
	static void folder() throws Exception {
		for (File d : new File[] { DIR, OUT }) { // from an earlier run
			if (d.exists()) {
				// Reverse order visits children before their directories, so every directory is
				// already empty when it is deleted.
				Files.walk(d.toPath()).sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete());
			}
		}
		// mkdirs on sub also creates DIR itself.
		new File(DIR, "sub").mkdirs();
		OUT.mkdirs();
		image(DIR, "canon.jpg", "-Make=Canon");
		image(DIR, "gps.jpg", "-GPSLatitude=48.8", "-GPSLatitudeRef=N", "-GPSLongitude=2.3", "-GPSLongitudeRef=E");
		// A transparent PNG, so exporting it has to produce a JPEG ("PNG/alpha.png.jpg" below).
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_ARGB), "png", new File(DIR, "alpha.png"));
		image(new File(DIR, "sub"), "packed.jpg");
		// After compressing, the plain JPEG is deleted so only packed.jpg.xz remains to be
		// scanned; "xz" in fileTypes lets it into the tree.
		JSInterface.xzCompress(DIR + "/sub", "packed.jpg");
		new File(DIR, "sub/packed.jpg").delete();
		BelvaBex.setScanDirs(List.of(DIR));
		BelvaBex.fileTypes = "jpg,png,xz";
		AppPrefs.getInstance().setBackup(false);
		BelvaBex.addCommand("Names", files -> Arrays.stream(files).forEach(f -> names.add(f.name)));
		buildTree();
	}

	@AfterAll
	static void restore() throws Exception {
		AppPrefs.getInstance().setBackup(true);
		AppPrefs.getInstance().setAllowUpdates(false);
		BelvaBex.customMenuItems.remove("Names");
		// Applies the stored preferences again before the tree is rebuilt from them.
		BelvaBex.applyPrefs(AppPrefs.getInstance());
		buildTree();
	}

	/**
	 * The frame array passed to ExportTask and PlaylistSaveTask.
	 */
	static JFrame[] f() {
		return new JFrame[] { BelvaBex.mainFrame };
	}

	/** right-clicks as the user does and returns the menu that opened, or null */
	static JPopupMenu popup(Component c, int x, int y) throws Exception {
		// The event is built with popupTrigger set to true, so isPopupTrigger holds on every
		// platform; it is dispatched on the event thread.
		EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0,
				InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3)));
		idle();
		// An open popup is the first element of the menu selection path; an empty path means no
		// menu opened, as for canon.jpg, which has no GPS.
		MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
		return path.length == 0 ? null : (JPopupMenu) path[0];
	}

	static JPopupMenu treePopup(String name) throws Exception {
		ImageTree tree = ImageTree.getInstance();
		TreePath path = new TreePath(node(name).getPath());
		// makeVisible expands the node's parents, without which getPathBounds would return null;
		// the click then lands 5 px inside the row.
		EventQueue.invokeAndWait(() -> tree.makeVisible(path));
		Rectangle r = tree.getPathBounds(path);
		return popup(tree, r.x + 5, r.y + 5);
	}

	static Component[] kids(Container menu) {
		// A JMenu keeps its items in its own popup, so they come from getMenuComponents and not
		// from getComponents.
		return menu instanceof JMenu ? ((JMenu) menu).getMenuComponents() : menu.getComponents();
	}

	static List texts(Container menu) {
		// Components that are not items, such as separators, map to "", which keeps each index
		// equal to the component's index in kids().
		return Arrays.stream(kids(menu)).map(c -> c instanceof JMenuItem ? ((JMenuItem) c).getText() : "").toList();
	}

	/** clicks an item (through sub-menus) without waiting for the dialogs it opens */
	static void click(JPopupMenu popup, String... path) throws Exception {
		Container menu = popup;
		for (String text : path) {
			// Each text picks a submenu or the final item by its index, e.g. ("Keywords", "Add
			// New").
			menu = (Container) kids(menu)[texts(menu).indexOf(text)];
		}
		final JMenuItem item = (JMenuItem) menu;
		// The click is queued with invokeLater because an item that opens a modal dialog would
		// block invokeAndWait; the sleep lets it start.
		EventQueue.invokeAndWait(() -> popup.setVisible(false));
		EventQueue.invokeLater(() -> item.doClick(0));
		Thread.sleep(300);
	}

	static List<ImageButton> thumbs(String group) throws Exception {
		EventQueue.invokeAndWait(() -> ImageTree.selectNode(node(group)));
		idle();
		List<ImageButton> list = new ArrayList<>();
		// All thumbnails share a parent, so the children of the first ImageButton's parent make up
		// the whole list.
		for (Component c : find(ThumbnailPanel.getInstance(), ImageButton.class).getParent().getComponents()) {
			list.add((ImageButton) c);
		}
		return list;
	}

	static String exif(File f, String tag) throws Exception {
		// -s3 makes ExifTool print only the value, which is the first response line.
		return AppUtils.runExifTool("-s3", tag, f.getPath()).response[0];
	}

	/** the full-screen panel once it shows an image */
	static ImagePanel show() throws Exception {
		ImagePanel p;
		// The tests null slideShowPanel first, so this loop waits for the new panel and not a
		// stale one.
		while ((p = ImageTree.getInstance().slideShowPanel) == null || p.getSelectedRecord() == null) {
			Thread.sleep(50);
		}
		return p;
	}

	static void key(Window w, int code) {
		// Listeners are called directly, so the key is handled before this method returns.
		for (KeyListener l : w.getKeyListeners()) {
			l.keyPressed(new KeyEvent(w, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
		}
	}

	@Test
	void treePopupOnAGroupOffersItsItemsAndKeywordsOnlyWhenUpdatesAreAllowed() throws Exception {
		AppPrefs.getInstance().setAllowUpdates(false);
		JPopupMenu p = treePopup("FileType");
		assertTrue(texts(p).containsAll(List.of("Slideshow", "Export", "Create Playlist", "Bar Chart", "Pie Chart", "Names")));
		assertFalse(texts(p).contains("Keywords"));
		names.clear();
		click(p, "Names");
		idle();
		// FileType covers canon.jpg, gps.jpg, alpha.png and packed.jpg.xz, so four names are
		// recorded.
		assertEquals(4, names.size());
		AppPrefs.getInstance().setAllowUpdates(true);
		List group = texts(treePopup("JPEG"));
		// With updates allowed, the test expects the JPEG group's menu to offer Keywords but no
		// Bar Chart.
		assertTrue(group.contains("Keywords") && !group.contains("Bar Chart"));
	}

	@Test
	void barAndPieChartCountTheSubGroups() throws Exception {
		click(treePopup("FileType"), "Bar Chart");
		idle();
		assertEquals("Chart", MainPane.getInstance().getCurrentPanelName());
		ChartPanel chart = find(MainPane.getInstance(), ChartPanel.class);
		// The JPEG group holds canon.jpg and gps.jpg, so its bar is 2; as 2 of the 4 files it
		// gives the pie's 50.0 below.
		assertEquals(2, ((CategoryPlot) chart.getChart().getPlot()).getDataset().getValue("", "JPEG").intValue());
		click(treePopup("FileType"), "Pie Chart");
		idle();
		chart = find(MainPane.getInstance(), ChartPanel.class);
		assertEquals(50.0, ((PiePlot) chart.getChart().getPlot()).getDataset().getValue("JPEG").doubleValue());
	}

	@Test
	void slideshowShowsEachImageForTheDelayArrowsTurnItAndAKeyLeaves() throws Exception {
		// With a 1-second delay, the 1500 ms sleep below leaves time for at least one advance.
		BelvaBex.slideshowDelay = 1;
		ImageTree.getInstance().slideShowPanel = null;
		click(treePopup("JPEG"), "Slideshow");
		ImagePanel panel = show();
		Window w = SwingUtilities.getWindowAncestor(panel);
		// The slideshow window must be the screen device's full-screen window.
		assertSame(w, w.getGraphicsConfiguration().getDevice().getFullScreenWindow());
		String first = panel.getSelectedRecord().name;
		Thread.sleep(1500);
		assertNotEquals(first, panel.getSelectedRecord().name);
		// Left and Right only set the direction flag; Escape disposes of the window.
		key(w, KeyEvent.VK_LEFT);
		assertFalse(ImageTree.getInstance().forward);
		key(w, KeyEvent.VK_RIGHT);
		assertTrue(ImageTree.getInstance().forward);
		key(w, KeyEvent.VK_ESCAPE);
		idle();
		assertFalse(w.isDisplayable());
	}

	@Test
	void ctrlFShowsTheShownImageFullScreenAndAClickLeaves() throws Exception {
		EventQueue.invokeAndWait(() -> ImageTree.selectNode(node("gps.jpg")));
		idle();
		MainPane pane = MainPane.getInstance();
		// The action is found the way the keystroke finds it: Ctrl+F through the focused-window
		// input map, then the action map.
		Action view = pane.getActionMap().get(pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.get(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK)));
		ImageTree.getInstance().slideShowPanel = null;
		// The action is queued and not awaited; show() polls until the panel displays gps.jpg.
		EventQueue.invokeLater(() -> view.actionPerformed(null));
		ImagePanel panel = show();
		assertEquals("gps.jpg", panel.getSelectedRecord().name);
		MouseEvent click = new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1);
		for (MouseListener l : panel.getMouseListeners()) {
			l.mouseClicked(click);
		}
		idle();
		assertFalse(SwingUtilities.getWindowAncestor(panel).isDisplayable());
	}

	@Test
	void exportResizesCopiesExifIntoGroupFoldersAndOverwritesNothing() throws Exception {
		BelvaBex.exportWidth = 32;
		BelvaBex.exportHeight = 24;
		BelvaBex.exportExif = true;
		new ExportTask(root(), f(), OUT).start();
		idle();
		File canon = new File(OUT, "JPEG/canon.jpg");
		// The 64x48 source fits the 32x24 box exactly, so the exported size shows the resize was
		// applied.
		assertEquals("32x24", exif(canon, "-ImageSize"));
		assertEquals("Canon", exif(canon, "-Make"));
		assertNotNull(ImageIO.read(new File(OUT, "PNG/alpha.png.jpg")));
		byte[] before = Files.readAllBytes(canon.toPath());
		// A second export into the same folder leaves canon.jpg's bytes unchanged and writes
		// canon_1.jpg instead.
		new ExportTask(root(), f(), OUT).start();
		idle();
		assertArrayEquals(before, Files.readAllBytes(canon.toPath()));
		assertTrue(new File(OUT, "JPEG/canon_1.jpg").exists());
		// With original size, the export must be a byte copy of the source, and the test expects a
		// second run to add no canon_1.jpg.
		BelvaBex.exportOriginalSize = true;
		for (int i = 0; i < 2; i++) {
			new ExportTask(root(), f(), new File(OUT, "orig")).start();
			idle();
		}
		BelvaBex.exportOriginalSize = false;
		assertArrayEquals(Files.readAllBytes(new File(DIR, "canon.jpg").toPath()),
				Files.readAllBytes(new File(OUT, "orig/JPEG/canon.jpg").toPath()));
		assertFalse(new File(OUT, "orig/JPEG/canon_1.jpg").exists());
	}

	@Test
	void playlistHasGroupLinesAndAbsoluteOrRelativePaths() throws Exception {
		File m3u = new File(OUT, "all.m3u");
		// Mode 0 writes absolute paths; mode 1 writes paths relative to the playlist's folder, so
		// out5/all.m3u refers to "../actions5/canon.jpg".
		new PlaylistSaveTask(root(), f(), 0, m3u).start();
		idle();
		List lines = Files.readAllLines(m3u.toPath());
		assertTrue(lines.containsAll(List.of("# JPEG", "# PNG", new File(DIR, "canon.jpg").getAbsolutePath())));
		new PlaylistSaveTask(root(), f(), 1, m3u).start();
		idle();
		assertTrue(Files.readAllLines(m3u.toPath()).contains("../actions5/canon.jpg"));
	}

	@Test
	void keywordsAreAddedRemovedAndReplacedByExifTool() throws Exception {
		AppPrefs.getInstance().setAllowUpdates(true);
		// Each step gives the menu item, the text typed and gps.jpg's expected Keywords
		// afterwards: "sea, sun", then "sea", then "x".
		String[][] steps = { { "Add New", "sea, sun", "sea, sun" }, { "Remove Existing", "sun", "sea" },
				{ "Replace All", "x", "x" } };
		for (String[] step : steps) {
			click(treePopup("JPEG"), "Keywords", step[0]);
			assertTrue(answer(step[1]).contains(step[0] + " Comma-Separated Keyword(s):"));
			// The JPEG group holds two files, canon.jpg and gps.jpg, hence "2 file(s)".
			assertEquals("Keywords updated in 2 file(s).", answer(Integer.valueOf(JOptionPane.OK_OPTION)));
			assertEquals(step[2], exif(new File(DIR, "gps.jpg"), "-Keywords"));
		}
	}

	@Test
	void aFileWithGpsOffersItsMap() throws Exception {
		// canon.jpg has no GPS tags, so right-clicking it opens no menu.
		assertNull(treePopup("canon.jpg"));
		JPopupMenu p = treePopup("gps.jpg");
		assertEquals(List.of("Map"), texts(p));
		click(p, "Map");
		for (int i = 0; i < 200 && !"Browser".equals(MainPane.getInstance().getCurrentPanelName()); i++) {
			Thread.sleep(50); // JavaFX starts up inside the click, the event queue running meanwhile
		}
		assertEquals("Browser", MainPane.getInstance().getCurrentPanelName());
		Browser browser = find(MainPane.getInstance(), Browser.class); // "Maps not supported" without GTK 3
		for (int i = 0; i < 100 && browser.eng == null; i++) {
			Thread.sleep(50); // the web view comes on the JavaFX thread
		}
		assertNotNull(browser.eng);
	}

	@Test
	void thumbnailPopupCopiesExportsListsAndRunsCommandsOnTheSelection() throws Exception {
		AppPrefs.getInstance().setAllowUpdates(true);
		List<ImageButton> b = thumbs("JPEG");
		// Every JPEG thumbnail is selected, and the right-click on the second one acts on that
		// whole selection.
		EventQueue.invokeAndWait(() -> b.forEach(x -> x.setSelected(true)));
		JPopupMenu p = popup(b.get(1), 5, 5);
		assertTrue(texts(p).containsAll(List.of("Slideshow", "Export", "Create Playlist", "Keywords", "Copy", "Delete")));
		click(p, "Copy");
		idle();
		List files = b.stream().map(x -> new File(DIR, x.getRecord().name)).toList();
		// The clipboard must hold the selected files in thumbnail order.
		assertEquals(files, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.javaFileListFlavor));
		names.clear();
		click(popup(b.get(0), 5, 5), "Names");
		idle();
		assertEquals(2, names.size());
		new ExportTask(b, f(), DIR).start(); // the folder holds the same files
		new PlaylistSaveTask(b, f(), 0, new File(OUT, "sel.m3u")).start();
		idle();
		// DIR lists canon.jpg, gps.jpg, alpha.png and sub, so a count of 4 means the export into
		// DIR added no file.
		assertEquals(4, DIR.list().length);
		// A playlist made from a selection holds only those paths, with no group lines.
		assertEquals(files.toString(), Files.readAllLines(new File(OUT, "sel.m3u").toPath()).toString());
	}

	@Test
	void deleteAsksThenRemovesFileNodeThumbnailAndCatalogRows() throws Exception {
		File doomed = image(DIR, "doomed.jpg");
		String db = AppPrefs.getInstance().getCurrentDB();
		// A separate catalog, "actions5", is imported and the tree is built from it, so the
		// deletion can be checked against catalog rows.
		AppPrefs.getInstance().setCurrentDB("actions5");
		DBAction.buildCatalog(true, false, true);
		idle();
		BelvaBex.buildTreeFromDatabase(null, false);
		idle();
		ImageButton b = thumbs("JPEG").stream().filter(x -> x.getRecord().name.equals("doomed.jpg")).findFirst().get();
		click(popup(b, 5, 5), "Delete");
		// Answering "No" must leave the file in place.
		assertEquals("Are you sure you want to delete 1 files?", answer("No"));
		idle();
		assertTrue(doomed.exists());
		click(popup(b, 5, 5), "Delete");
		answer("Yes");
		idle();
		assertFalse(doomed.exists());
		assertNull(node("doomed.jpg"));
		assertFalse(b.isShowing());
		ResultSet rs = BelvaBex.getConnection().createStatement()
				.executeQuery("SELECT count(*) FROM file WHERE filename = 'doomed.jpg'");
		rs.next();
		assertEquals(0, rs.getInt(1));
		// Connections are closed before switching back to the saved catalog name, and the tree is
		// then rebuilt by scanning.
		BelvaBex.closeConnections();
		AppPrefs.getInstance().setCurrentDB(db);
		buildTree();
	}

	@Test
	void hoveringShowsALargerPreviewAndDraggingCarriesTheFiles() throws Exception {
		ImageButton b = thumbs("JPEG").get(0);
		EventQueue.invokeAndWait(() -> b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_ENTERED, 0, 0, 5, 5, 0, false)));
		// Entering the button starts the hover preview; the sleep gives it time to open as a
		// popup.
		Thread.sleep(1500);
		JPopupMenu p = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		// The preview icon is 64 px wide, the full width of the 64x48 test image.
		assertEquals(64, find(p, JLabel.class).getIcon().getIconWidth());
		EventQueue.invokeAndWait(() -> p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_EXITED, 0, 0, 500, 500, 0, false)));
		assertFalse(p.isVisible());
		EventQueue.invokeAndWait(() -> ThumbnailPanel.getInstance().select(b, 0));
		Clipboard drag = new Clipboard("drag");
		// exportToClipboard goes through the same TransferHandler a drag uses, so the clipboard
		// shows what a drag would carry.
		b.getTransferHandler().exportToClipboard(b, drag, TransferHandler.COPY);
		assertEquals(List.of(new File(DIR, b.getRecord().name)), drag.getData(DataFlavor.javaFileListFlavor));
	}

	@Test
	void xzImagesShowAndExport() throws Exception {
		EventQueue.invokeAndWait(() -> ImageTree.selectNode(node("packed.jpg.xz")));
		idle();
		assertEquals("packed.jpg.xz", ImagePanel.getInstance().getSelectedRecord().name);
		assertEquals("JPEG", ExifPane.getInstance().getTagValue("FileType"));
		BelvaBex.exportOriginalSize = true;
		// The compressed file sits in the "-" group, so its original-size export lands in xz/-/
		// with ".jpg" appended and keeps the 64 px width.
		new ExportTask(node("-"), f(), new File(OUT, "xz")).start();
		idle();
		BelvaBex.exportOriginalSize = false;
		assertEquals(64, ImageIO.read(new File(OUT, "xz/-/packed.jpg.xz.jpg")).getWidth());
	}
}
