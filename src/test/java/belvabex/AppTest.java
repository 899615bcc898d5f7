/*
 * Shared base of the UI tests. The first start() call in a JVM writes three tagged images to
 * ~/Pictures, points the program at ExifTool and runs StartupTask on the event thread; later
 * subclasses skip this. Images are made as JPEGs and then tagged with an ExifTool process. Because
 * the program works on background tasks, tree builds and modal dialogs, tests wait through idle(),
 * answer dialogs through answer() and then locate components, tree nodes or the tree's shape with
 * the search helpers.
 */
package belvabex;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.BeforeAll;

/** Starts the program once, as its main class does, on images made here; helpers to wait and answer dialogs. */
abstract class AppTest {
	static final File HOME = new File(System.getProperty("user.home"));
	static final File PICTURES = new File(HOME, "Pictures");
	private static boolean started;

	@BeforeAll
	static void start() throws Exception {
		// @BeforeAll runs for every subclass, and this static flag limits startup to the first
		// one.
		if (started) {
			return;
		}
		started = true;
		PICTURES.mkdirs();
		image(PICTURES, "canon.jpg", "-Make=Canon", "-ISO=100", "-DateTimeOriginal=2020:01:02 03:04:05");
		image(PICTURES, "nikon.jpg", "-Make=Nikon", "-ISO=800");
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", new File(PICTURES, "plain.png"));
		AppPrefs.getInstance().setExiftoolPath("/usr/bin/exiftool");
		new File(BelvaBex.appDataDir + "temp").mkdirs();
		EventQueue.invokeAndWait(new StartupTask(false));
		idle();
	}

	/** a small JPEG with the tags ExifTool sets */
	static File image(File dir, String name, String... tags) throws Exception {
		File file = new File(dir, name);
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		img.getGraphics().fillRect(0, 0, 32, 48);
		ImageIO.write(img, "jpg", file);
		if (tags.length > 0) {
			// The command is exiftool -q -overwrite_original, then the tags, then the file; two
			// tags give an array of 5 that grows to 6 for the path.
			String[] cmd = new String[tags.length + 3];
			cmd[0] = "/usr/bin/exiftool";
			cmd[1] = "-q";
			cmd[2] = "-overwrite_original";
			System.arraycopy(tags, 0, cmd, 3, tags.length);
			cmd = java.util.Arrays.copyOf(cmd, cmd.length + 1);
			cmd[cmd.length - 1] = file.getAbsolutePath();
			AppUtils.waitFor(Runtime.getRuntime().exec(cmd));
		}
		return file;
	}

	/** waits until no task and no tree build runs and the event queue is empty */
	static void idle() throws Exception {
		// Three checks in a row, about 150 ms, must find nothing busy; any busy check resets the
		// count to 0.
		for (int quiet = 0; quiet < 3;) {
			// The empty runnable returns only after every event queued before it has run.
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
			quiet = BelvaBex.isBusy() || BackgroundTask2.activeCount > 0 ? 0 : quiet + 1;
			Thread.sleep(50);
		}
	}

	/** waits for a message dialog, answers it with the value and returns its message */
	static String answer(final Object value) throws Exception {
		// 400 rounds of 50 ms give a dialog about 20 seconds to appear before the test fails.
		for (int i = 0; i < 400; i++) {
			for (final Window w : Window.getWindows()) {
				final JOptionPane pane = w instanceof JDialog && w.isShowing() ? find(w, JOptionPane.class) : null;
				if (pane != null) {
					// The message is read before answering, because setting a value closes the
					// dialog.
					final String msg = String.valueOf(pane.getMessage());
					EventQueue.invokeAndWait(new Runnable() {
						public void run() {
							// An input dialog takes the value as its input and is confirmed with
							// OK; any other dialog takes the value as the chosen option, such as
							// "Yes" or OK_OPTION.
							if (pane.getWantsInput()) {
								pane.setInputValue(value);
								pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
							} else {
								pane.setValue(value);
							}
						}
					});
					return msg;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}

	static <T> T find(Component c, Class<T> type) {
		// Searches depth-first, with c itself checked first, and returns the first match.
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component kid : ((Container) c).getComponents()) {
				T found = find(kid, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static String statusText() {
		return find(StatusBar.getInstance(), JLabel.class).getText();
	}

	static void buildTree() throws Exception {
		BelvaBex.buildTree(null, false);
		idle();
	}

	static DefaultMutableTreeNode root() {
		return (DefaultMutableTreeNode) ImageTree.getTreeModel().getRoot();
	}

	/** the node with this name (a group value or a file name) */
	static DefaultMutableTreeNode node(String name) {
		for (Enumeration e = root().preorderEnumeration(); e.hasMoreElements();) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
			// Preorder order means the first node whose user object prints as the name is
			// returned, the groups above a file included.
			if (name.equals(n.getUserObject().toString())) {
				return n;
			}
		}
		return null;
	}

	/** the names under a node, as "group[file,file]" */
	static String shape(DefaultMutableTreeNode node) {
		List kids = new ArrayList();
		for (Enumeration e = node.children(); e.hasMoreElements();) {
			kids.add(shape((DefaultMutableTreeNode) e.nextElement()));
		}
		// Sorting makes the string independent of child order, e.g. "Brand,Make[-[Canon[a.jpg]],
		// N-brand[Nikon[b.jpg]]]".
		java.util.Collections.sort(kids);
		return node.getUserObject() + (kids.isEmpty() ? "" : kids.toString());
	}
}
