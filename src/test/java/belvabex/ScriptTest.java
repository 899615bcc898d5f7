/*
 * Tests the script kept in the preferences and the JSInterface calls it makes, each test storing a
 * script with script() and starting it by posting BelvaBex::initialize to the event thread. Every
 * script is prefixed with M, so its m is the map JSInterface.getMap() returns; the script puts its
 * results there, and the test reads them as MAP after idle(). Dialogs are located by title in
 * pane() and answered by setting their JOptionPane value from another event. restore() runs after
 * each test to dispose of leftover dialogs, empty the script and painters, reapply the preferences
 * and rebuild the tree, and it fails the test if any dialog was left open.
 */
package belvabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.*;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.*;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The JavaScript dialog, the script host and the JSInterface calls, each made by a script the host runs. */
class ScriptTest extends AppTest {
	static final File DIR = new File(HOME, "scripts");
	static final Map MAP = JSInterface.getMap();
	static final String M = "var m = JSInterface.getMap();";
	/**
	 * The first %s names the JSInterface setter, the second the map key; the painter fills an 8×8
	 * red square at the image's origin and records the file name followed by the full-screen flag,
	 * such as "canon.jpgtrue".
	 */
	static final String RED = "JSInterface.%s(function(g, c, o, p) { g.setColor(java.awt.Color.RED);"
			+ " g.fillRect(p.imageX, p.imageY, 8, 8); m.put('%s', p.file + p.fullScreen); });";

	/** stores the script and starts the script host with it, as the program does at the end of start-up */
	static void script(String js) throws Exception {
		// Emptied first so the map holds only what this run of the script puts in.
		MAP.clear();
		AppPrefs.getInstance().setJs(M + js);
		// Posted with invokeLater so a dialog the script opens does not block this thread, which
		// answer() needs.
		EventQueue.invokeLater(BelvaBex::initialize);
	}

	static File dir(String name) throws Exception {
		File d = new File(DIR, name);
		// Removes the folder and everything in it so each run starts from an empty folder.
		AppUtils.runCommand("rm", "-rf", d.getPath());
		d.mkdirs();
		return d;
	}

	static JOptionPane pane(String title) throws Exception {
		// Up to 200 passes; the sleep runs after each pass that finds no matching dialog, about 10
		// s in all.
		for (int i = 0; i < 200; i++, Thread.sleep(50)) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					return find(w, JOptionPane.class);
				}
			}
		}
		throw new AssertionError("no dialog " + title);
	}

	static JOptionPane openJsDialog() throws Exception {
		EventQueue.invokeLater(() -> MainPane.getInstance().getActionMap().get("JS").actionPerformed(null));
		return pane("JavaScript");
	}

	static void set(JOptionPane pane, Object value) throws Exception {
		// invokeLater because closing one pane can open another modal one, as Clear Map does with
		// its confirmation.
		EventQueue.invokeLater(() -> pane.setValue(value));
	}

	/** a right click on the component, then a click on the popup's item of that name */
	static void popup(Component c, Rectangle at, String item) throws Exception {
		EventQueue.invokeAndWait(() -> {
			// The press is a popup trigger for button 3; the popup it opens is then taken as the
			// first element of the menu selection path and hidden before its item is clicked.
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
					at.x + 2, at.y + 2, 1, true, MouseEvent.BUTTON3));
			JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
			menu.setVisible(false);
			for (Component k : menu.getComponents()) {
				if (k instanceof JMenuItem && item.equals(((JMenuItem) k).getText())) {
					((JMenuItem) k).doClick(0);
				}
			}
		});
		idle();
	}

	static boolean red(BufferedImage img, int x, int y) {
		int rgb = img.getRGB(x, y);
		// Red above 200 and green below 80, blue ignored: 0xFFFF0000 gives 255 and 0, so it counts
		// as red.
		return (rgb >> 16 & 255) > 200 && (rgb >> 8 & 255) < 80;
	}

	static void select(String name) throws Exception {
		EventQueue.invokeAndWait(() -> ImageTree.selectNode(node(name)));
		idle();
	}

	/** no dialog left open; an empty script, no painters, the settings in effect as the preferences hold them */
	@AfterEach
	void restore() throws Exception {
		// Idle first so that a dialog posted late is also found and closed.
		idle();
		String open = "";
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing()) {
				open += ((JDialog) w).getTitle() + " ";
				// Leftover dialogs are closed so they cannot block later tests, but their titles
				// are kept and asserted at the end.
				EventQueue.invokeAndWait(w::dispose);
			}
		}
		AppPrefs.getInstance().setJs("");
		EventQueue.invokeAndWait(() -> {
			// Running again with the empty script drops what the test's script added, as the
			// command test checks for its menu items.
			BelvaBex.initialize();
			JSInterface.setPainter(null);
			JSInterface.setThumbnailPainter(null);
			BelvaBex.thumbnails.clear();
			BelvaBex.applyPrefs(AppPrefs.getInstance());
			AppPrefs.getInstance().setCurrentDB("Default");
			BelvaBex.setTags("FileType", false);
		});
		AppPrefs.save(null);
		MAP.clear();
		buildTree();
		// Asserted last so the clean-up above has been done even when this fails.
		assertEquals("", open);
	}

	@Test
	void jsDialogShowsTheScriptAndOkStoresItAndRebuildsWithIt() throws Exception {
		// A painter is installed first so the test can see that the rebuild after OK drops it.
		script(String.format(RED, "setPainter", "view"));
		buildTree();
		// Set after the script has run, so "// old" in the dialog shows that it reads the stored
		// script when it opens.
		AppPrefs.getInstance().setJs("// old");
		JOptionPane dialog = openJsDialog();
		JSPanel panel = find(dialog, JSPanel.class);
		assertEquals("// old", panel.getText());
		panel.setText("JSInterface.setTags('Make');");
		set(dialog, "OK");
		idle();
		assertEquals("JSInterface.setTags('Make');", AppPrefs.getInstance().getJs());
		// Grouping by Make, with plain.png under "-", as it has no Make.
		assertEquals("Make[-[plain.png], Canon[canon.jpg], Nikon[nikon.jpg]]", shape(root()));
		assertNull(ImagePanel.getInstance().getPainter());
	}

	@Test
	void jsDialogClearMapAsksThenEmptiesTheMapAndCancelKeepsTheScript() throws Exception {
		AppPrefs.getInstance().setJs("// kept");
		MAP.clear();
		MAP.put("a", "1");
		JOptionPane dialog = openJsDialog();
		find(dialog, JSPanel.class).setText("// changed");
		set(dialog, "Clear Map");
		JOptionPane confirm = pane("JavaScript Map");
		assertTrue(String.valueOf(confirm.getMessage()).startsWith("There are 1 entries in the map."));
		set(confirm, Integer.valueOf(JOptionPane.NO_OPTION));
		idle();
		assertEquals(1, MAP.size());
		set(dialog, "Clear Map");
		set(pane("JavaScript Map"), Integer.valueOf(JOptionPane.YES_OPTION));
		idle();
		assertTrue(MAP.isEmpty() && dialog.isShowing());
		set(dialog, "Cancel");
		idle();
		assertFalse(dialog.isShowing());
		assertEquals("// kept", AppPrefs.getInstance().getJs());
	}

	@Test
	void theScriptRunsAtStartAndOnLoadSettingsAndOnBuildCatalog() throws Exception {
		File dir = dir("catalog");
		image(dir, "a.jpg", "-Make=Canon");
		// Each run of the script appends one x to run, so "x" shows exactly one run during
		// loadSettings, and no catalog entry appears.
		AppPrefs.getInstance().setJs(M + "m.put('run', (m.get('run') || '') + 'x');"
				+ " function onLoadSettings() { m.put('settings', 'yes'); }"
				+ " function onBuildCatalog() { m.put('catalog', 'yes'); }");
		MAP.clear();
		EventQueue.invokeAndWait(() -> BelvaBex.loadSettings("Make", false));
		assertEquals("{run=x, settings=yes}", new TreeMap(MAP).toString());
		// a catalog of the scripts folder only, in a catalog of its own
		AppPrefs.getInstance().setCurrentDB("ScriptTest");
		// Removes this catalog's database files so the import starts from an empty catalog.
		AppUtils.runCommand("sh", "-c",
				"rm -f " + BelvaBex.appDataDir + "database/" + AppPrefs.getInstance().getDatabaseName() + ".*");
		script("JSInterface.setScanDirs(false, '" + dir + "'); JSInterface.importCatalog();"
				+ " function onBuildCatalog() { m.put('catalog', 'yes'); }");
		idle();
		assertEquals("yes", MAP.get("catalog"));
		BelvaBex.buildTreeFromDatabase(null, false);
		idle();
		assertEquals("Make[Canon[a.jpg]]", shape(root()));
		// a file changed by ExifTool is read into the catalog again
		script("JSInterface.execExifTool('-q', '-overwrite_original', '-Make=Pentax', '" + dir + "/a.jpg');"
				+ " m.put('ok', JSInterface.refreshFile('" + dir + "', 'a.jpg'));");
		idle();
		assertEquals(Boolean.TRUE, MAP.get("ok"));
		BelvaBex.buildTreeFromDatabase(null, false);
		idle();
		assertEquals("Make[Pentax[a.jpg]]", shape(root()));
	}

	@Test
	void onLoadSettingsBuildsTheTreeAtStartAfterOkAndAfterAnImport() throws Exception {
		// onLoadSettings builds the tree and records the node count: root, JPEG, PNG and three
		// files make 6.
		String js = M + "function onLoadSettings() { JSInterface.buildTree(false,"
				+ " function() { m.put('built', JSInterface.getNodes().length); }); }";
		AppPrefs.getInstance().setJs(js);
		File file = new File(HOME, "load.bset");
		AppPrefs.save(file);
		MAP.clear();
		BelvaBex.locked = true; // as at start
		EventQueue.invokeAndWait(() -> BelvaBex.loadSettings("FileType", false));
		idle();
		assertEquals("6 FileType[JPEG[canon.jpg, nikon.jpg], PNG[plain.png]]", MAP.get("built") + " " + shape(root()));
		MAP.clear();
		set(openJsDialog(), "OK");
		idle();
		assertEquals(6, ((Number) MAP.get("built")).intValue());
		MAP.clear();
		// Loading the saved settings file as a recent file triggers the same build.
		EventQueue.invokeAndWait(() -> new RecentFileLoadTask(new JFrame[] { BelvaBex.mainFrame }, file).start());
		idle();
		assertEquals(6, ((Number) MAP.get("built")).intValue());
	}

	@Test
	void messagesRequestsMapAndStatusText() throws Exception {
		script("m.put('name', JSInterface.request('Your name?')); JSInterface.showMessage('Hello ' + m.get('name'));"
				+ " JSInterface.setStatusText('said hello', false);");
		// answer() returns each dialog's message, so the first is the request and the second shows
		// the typed name.
		assertEquals("Your name?", answer("Ann"));
		assertEquals("Hello Ann", answer("OK"));
		idle();
		assertEquals("said hello", statusText());
		assertEquals("Ann", MAP.get("name"));
	}

	@Test
	void treeCallsBuildSelectAndCopyTheTree() throws Exception {
		File copy = dir("copy");
		// Only jpg files grouped by Make give 5 nodes (root, Canon, Nikon and two files); copying
		// the root lays the files out by group name, as the Nikon/nikon.jpg check shows.
		script("JSInterface.setTags('Make'); JSInterface.setExtensions('jpg');"
				+ " JSInterface.buildTree(false, function() { var n = JSInterface.getNodes(); m.put('nodes', n.length);"
				+ " m.put('copied', JSInterface.copyTree(n[0], '" + copy + "'));"
				+ " for each (var s in n) if (s.name == 'canon.jpg') JSInterface.selectNode(s); });");
		idle();
		assertEquals("Make[Canon[canon.jpg], Nikon[nikon.jpg]]", shape(root()));
		assertEquals(5, ((Number) MAP.get("nodes")).intValue());
		assertEquals(Boolean.TRUE, MAP.get("copied"));
		assertTrue(new File(copy, "Nikon/nikon.jpg").isFile());
		assertEquals("canon.jpg", ImagePanel.getInstance().getSelectedRecord().name);
		// getTagValue reads the selected file, canon.jpg; building with true gives a tree with no
		// group level.
		script("m.put('make', JSInterface.getTagValue('Make'));"
				+ " JSInterface.buildTree(true, function() { m.put('thumbs', 'built'); });");
		idle();
		assertEquals("{make=Canon, thumbs=built}", MAP.toString());
		assertEquals("Make[canon.jpg, nikon.jpg]", shape(root()));
	}

	@Test
	void fileCallsReadRunAndCompress() throws Exception {
		File dir = dir("files");
		image(dir, "b.jpg", "-Make=Nikon");
		// Java.from turns the returned Java array into a script array so it can be joined with
		// "|".
		script("var d = '" + dir + "'; m.put('exif', Java.from(JSInterface.getExifData(d, 'b.jpg')).join('|'));"
				+ " m.put('make', JSInterface.execExifTool('-s3', '-Make', d + '/b.jpg')[0]);"
				+ " m.put('xz', JSInterface.xzCompress(d, 'b.jpg'));"
				+ " m.put('mv', JSInterface.execCommand(d, 'mv', 'b.jpg.xz', 'c.jpg.xz').returnCode);"
				+ " m.put('unxz', JSInterface.xzDecompress(d, 'c.jpg.xz') + ' ' + JSInterface.xzDecompress(d, 'c.jpg.xz'));");
		idle();
		assertTrue(((String) MAP.get("exif")).contains("|Make: Nikon|"));
		assertEquals("Nikon", MAP.get("make"));
		// The first decompress returns true, a second one of the same name false, and the result
		// is byte-identical to b.jpg (mismatch -1).
		assertEquals("true 0 true false", MAP.get("xz") + " " + MAP.get("mv") + " " + MAP.get("unxz"));
		assertEquals(-1L, Files.mismatch(new File(dir, "b.jpg").toPath(), new File(dir, "c.jpg").toPath()));
	}

	@Test
	void backgroundRunsThenItsCallbackAndCallsWhileBusyDoNothing() throws Exception {
		buildTree();
		// While the background job runs, copyTree and refreshFile return false and buildTree does
		// nothing, so no tree key appears; the callback runs after and sees bg's value, JPEG being
		// the second node.
		script("JSInterface.background(function() { m.put('bg', JSInterface.getNodes()[1].name);"
				+ " m.put('busy', JSInterface.copyTree(null, '/tmp') + ' ' + JSInterface.refreshFile('/tmp', 'x'));"
				+ " JSInterface.buildTree(false, function() { m.put('tree', 'built'); }); },"
				+ " function() { m.put('callback', m.get('bg')); });");
		idle();
		assertEquals("{bg=JPEG, busy=false false, callback=JPEG}", new TreeMap(MAP).toString());
	}

	@Test
	void aCommandIsInTheTreeAndThumbnailPopupsAndRunsOnTheFiles() throws Exception {
		script("JSInterface.addCommand('Mark', function(files) { for each (var f in files) m.put(f.name, f.dir); });");
		buildTree();
		ImageTree tree = ImageTree.getInstance();
		// The command run from the JPEG group's popup gets both of its files, each with the
		// pictures folder as its dir.
		popup(tree, tree.getPathBounds(new TreePath(node("JPEG").getPath())), "Mark");
		assertEquals("{canon.jpg=" + PICTURES + ", nikon.jpg=" + PICTURES + "}", new TreeMap(MAP).toString());
		MAP.clear();
		select("JPEG");
		ImageButton button = find(ThumbnailPanel.getInstance(), ImageButton.class);
		// From a thumbnail's popup it gets only that thumbnail's file.
		popup(button, new Rectangle(), "Mark");
		assertEquals("[" + button.getRecord().name + "]", MAP.keySet().toString());
		// An empty script leaves no custom menu items.
		script("");
		idle();
		assertTrue(BelvaBex.customMenuItems.isEmpty());
	}

	@Test
	void paintersDrawOverTheImageThumbnailsSlideshowAndExport() throws Exception {
		script(String.format(RED, "setPainter", "view") + String.format(RED, "setThumbnailPainter", "thumb"));
		idle();
		buildTree();
		select("canon.jpg");
		ImagePanel view = ImagePanel.getInstance();
		// The view is painted into an image of its own size to check for red just inside the
		// image's origin.
		BufferedImage shot = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(() -> view.paint(shot.getGraphics()));
		assertTrue(red(shot, view.imageX + 1, view.imageY + 1));
		// thumbnails
		BelvaBex.thumbnails.clear();
		select("JPEG");
		ImageButton button = find(ThumbnailPanel.getInstance(), ImageButton.class);
		// Polls up to 100 times at 50 ms for the thumbnail to be loaded.
		for (int i = 0; i < 100 && button.getIcon() == null; i++, Thread.sleep(50)) {
		}
		assertTrue(red((BufferedImage) ((ImageIcon) button.getIcon()).getImage(), 1, 1));
		// slideshow, stopped by a key
		MAP.remove("view");
		// The slideshow paints full screen, so the painter records "canon.jpgtrue"; the loop waits
		// for that value.
		EventQueue.invokeAndWait(() -> ImageTree.getInstance().startSlideShow(node("JPEG"), null, null, false));
		for (int i = 0; i < 100 && !"canon.jpgtrue".equals(MAP.get("view")); i++, Thread.sleep(50)) {
		}
		assertEquals("canon.jpgtrue", MAP.get("view"));
		Window show = SwingUtilities.getWindowAncestor(ImageTree.getInstance().slideShowPanel);
		// Escape closes the slideshow window, which then is no longer displayable.
		EventQueue.invokeAndWait(() -> show.dispatchEvent(
				new KeyEvent(show, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)));
		idle();
		assertFalse(show.isDisplayable());
		// export: painted only when Apply Painter is on
		for (boolean apply : new boolean[] { true, false }) {
			File out = dir("export" + apply);
			// The exported canon.jpg is red at its corner exactly when applyPainter is on.
			BelvaBex.applyPainter = apply;
			new ExportTask(node("JPEG"), new JFrame[] { BelvaBex.mainFrame }, out).start();
			idle();
			assertEquals(apply, red(ImageIO.read(new File(out, "JPEG/canon.jpg")), 1, 1));
		}
	}

	@Test
	void aScriptWithASyntaxErrorIsReportedAndTheProgramGoesOn() throws Exception {
		// A syntax error is shown in a dialog starting "JavaScript error"; events, expressions and
		// tree building then still work.
		AppPrefs.getInstance().setJs("function (");
		EventQueue.invokeLater(BelvaBex::initialize);
		assertTrue(answer("OK").startsWith("JavaScript error"));
		idle();
		BelvaBex.eventHub.fireEvent("onLoadSettings");
		assertEquals(Boolean.TRUE, BelvaBex.evaluateExpression("1 < 2"));
		buildTree();
		assertEquals("FileType[JPEG[canon.jpg, nikon.jpg], PNG[plain.png]]", shape(root()));
	}
}
