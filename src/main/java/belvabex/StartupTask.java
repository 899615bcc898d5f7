/*
 * Builds and shows the main window, then locates ExifTool and loads settings. Preferences are read
 * first, then the Substance look and feel and the bundled font are installed, with the system look
 * and feel as the fallback. Next the frame gets its menus, toolbar, bounds, rounded shape and key
 * bindings, and is made visible. Only after that is the bundled ExifTool extracted when the app
 * version changed, and the ExifTool file resolved, so that an ExifToolInitTask can start or
 * settings can load directly. Preferences are saved at the end, keeping any new ExifTool path. On
 * macOS the unlocked flag restores the Configure, Help and Exit menu items and the plain Substance
 * install.
 */
package belvabex;

import com.sun.awt.AWTUtilities;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.geom.RoundRectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import loader.ToolLoader;

import org.pushingpixels.substance.api.SubstanceLookAndFeel;

final class StartupTask implements Runnable {
	private boolean unlocked;

	StartupTask(boolean unlocked) {
		this.unlocked = unlocked;
	}

	@Override
	public final void run() {
		AppPrefs prefs = AppPrefs.getInstance();
		String exiftoolPath = prefs.getExiftoolPath();
		// The tag setting is kept here and passed unchanged to ExifToolInitTask or loadSettings at
		// the end.
		String tags = prefs.getTag();
		BelvaBex.applyPrefs(prefs);

		// Apply Substance L&F
		JFrame.setDefaultLookAndFeelDecorated(true);
		// These settings only affect frames and dialogs created afterwards, so they must run
		// before mainFrame is built below.
		JDialog.setDefaultLookAndFeelDecorated(true);

		try {
			if (BelvaBex.isMac() && !unlocked) {
				UIManager.setLookAndFeel(UIManager
						.getSystemLookAndFeelClassName());
				// The system look and feel's MenuBarUI is saved so it can be put back after
				// Substance replaces the look and feel.
				Object oldMenuBarUI = UIManager.get("MenuBarUI");
				try {
					UIManager
							.setLookAndFeel("org.pushingpixels.substance.api.skin.SubstanceGraphiteAquaLookAndFeel");
					UIManager.put("MenuBarUI", oldMenuBarUI);
				} catch (Exception e) {
				}
			} else {
				try {
					UIManager
							.setLookAndFeel("org.pushingpixels.substance.api.skin.SubstanceGraphiteAquaLookAndFeel");
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		} catch (Error e) {
			// An Error during the install falls back to the system look and feel. Exceptions are
			// swallowed and leave whichever look and feel was last set.
			try {
				UIManager.setLookAndFeel(UIManager
						.getSystemLookAndFeelClassName());
			} catch (Exception ex) {
			}
		}

		// If the font resource is missing or cannot be read, createFont throws, appFont stays
		// unchanged, and the Substance font policy is not installed.
		InputStream fontStream = BelvaBex.class
				.getResourceAsStream("OpenSans-Regular.ttf");
		try {
			BelvaBex.appFont = Font
					.createFont(
							Font.TRUETYPE_FONT,
							fontStream)
					.deriveFont(13f);
			// The policy returns appFont, so it is installed only after the font loaded; the font
			// is 13-point.
			SubstanceLookAndFeel.setFontPolicy(new SubstanceFontPolicy());
		} catch (Exception e) {
		} finally {
			AppUtils.closeQuietly(fontStream); // createFont leaves it open
		}

		GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getDefaultScreenDevice();
		// The frame is created on the default screen's configuration.
		BelvaBex.mainFrame = new JFrame("BelvaBex",
				gd.getDefaultConfiguration());

		// Apple-specific init
		if (BelvaBex.isMac()) {
			try {
				// Loading the class by name lets startup continue when it is absent; other
				// failures are printed.
				BelvaBex.appleServices = Class
						.forName("belvabex.AppleServices").newInstance();
			} catch (ClassNotFoundException e) {
				// AppleServices may be absent- skip silently
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		BelvaBex.mainFrame.setIconImage(AppUtils.loadIcon(this, "32x32.png", "").getImage());
		// Closing is handled entirely by MainWindowCloseListener.
		BelvaBex.mainFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		BelvaBex.mainFrame.addWindowListener(new MainWindowCloseListener());
		

		if (BelvaBex.isMac()) {
			// These listeners exist only on macOS, which is also the only place maximizeAction and
			// restoreAction are created below; WindowStateHandler uses them.
			BelvaBex.mainFrame.addComponentListener(new MainWindowMoveResizeListener());
			BelvaBex.mainFrame.addWindowStateListener(new WindowStateHandler());
		}

		BelvaBex.mainFrame.setLayout(new BorderLayout());
		BelvaBex.mainFrame.add(MainPane.getInstance(), BorderLayout.CENTER);
		BelvaBex.desktop = Desktop.isDesktopSupported() ? Desktop
				.getDesktop() : null;

		// Create menu bar
		JMenuBar menuBar = new JMenuBar();

		// File menu
		final JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic('F');
		// The File menu and the toolbar share these Action objects, so both reflect the same
		// enabled state.
		Action refreshAction = new BelvaBex.RefreshAction(true);
		Action dbRefreshAction = new BelvaBex.DBRefreshAction(true);
		fileMenu.add(refreshAction);
		fileMenu.add(dbRefreshAction);
		fileMenu.add(new JSeparator());
		fileMenu.add(new BelvaBex.ImportSettingsAction());
		fileMenu.add(new BelvaBex.ExportSettingsAction());

		BelvaBex.recentMenu = new JMenu("Recent Settings");

		// Each stored recent-settings entry becomes one menu item, in stored order.
		ArrayList<String> recent = prefs.getRecentSettings();
		for (String item : recent) {
			BelvaBex.recentMenu.add(new BelvaBex.ImportRecentAction(item));
		}
		fileMenu.add(BelvaBex.recentMenu);

		menuBar.add(fileMenu);

		// Tools menu
		Action browseAction = new ImageBrowseAction();
		Action setTagAction = new SetTagAction();
		Action filterAction = new FilterAction();
		Action ctmAction = new CustomTagManagerAction();
		Action configAction = new BelvaBex.ConfigureAction();
		Action dbAction = new DBAction();

		final JMenu toolsMenu = new JMenu("Tools");
		toolsMenu.setMnemonic('T');
		toolsMenu.add(browseAction);
		toolsMenu.add(setTagAction);
		toolsMenu.add(filterAction);
		toolsMenu.add(ctmAction);
		// On macOS, unless unlocked, Configure is left out of the Tools menu but is still placed
		// on the toolbar below.
		if (!BelvaBex.isMac() || unlocked) {
			toolsMenu.add(configAction);
		}
		toolsMenu.add(dbAction);

		menuBar.add(toolsMenu);

		// Help menu
		Action helpAction = new BelvaBex.HelpAction();

		JMenu helpMenu = new JMenu("Help");
		if (!BelvaBex.isMac() || unlocked)
			helpMenu.add(helpAction);
		if (BelvaBex.desktop != null
				&& BelvaBex.desktop.isSupported(Desktop.Action.BROWSE)) {
			helpMenu.add(new BelvaBex.FAQAction());
		}
		if (!BelvaBex.isPortable())
			helpMenu.add(new BelvaBex.VersionCheckAction());

		menuBar.add(helpMenu);
		helpMenu.setMnemonic('H');
		BelvaBex.rebuildMenuOnClose(helpMenu);

		if (BelvaBex.isMac()) {
			final JMenu mainWindowMenu = new JMenu("Window");

			mainWindowMenu.add(new BelvaBex.FullScreenAction());
			mainWindowMenu.add(new JSeparator());
			BelvaBex.maximizeAction = new BelvaBex.MaximizeAction();
			mainWindowMenu.add(BelvaBex.maximizeAction);
			BelvaBex.restoreAction = new BelvaBex.RestoreAction();
			mainWindowMenu.add(BelvaBex.restoreAction);

			menuBar.add(mainWindowMenu);
		}

		// Exit is added last so it closes the File menu, after the recent-settings submenu.
		if (!BelvaBex.isMac() || unlocked) {
			fileMenu.add(new JSeparator());
			fileMenu.add(new BelvaBex.ExitAction());
		}
		BelvaBex.mainFrame.setJMenuBar(menuBar);
		BelvaBex.rebuildMenuOnClose(fileMenu);
		BelvaBex.rebuildMenuOnClose(toolsMenu);

		// Toolbar
		BelvaBex.toolBar = new JToolBar();
		// Toolbar orientation and its BorderLayout position both come from preferences.
		BelvaBex.toolBar.setOrientation(prefs.getTbOrientation());

		BelvaBex.toolBar.add(refreshAction);
		BelvaBex.toolBar.add(dbRefreshAction);
		BelvaBex.toolBar.add(new JToolBar.Separator());
		BelvaBex.toolBar.add(browseAction);
		BelvaBex.toolBar.add(setTagAction);
		BelvaBex.toolBar.add(filterAction);
		BelvaBex.toolBar.add(ctmAction);
		BelvaBex.toolBar.add(configAction);
		BelvaBex.toolBar.add(dbAction);
		BelvaBex.toolBar.add(new JToolBar.Separator());
		BelvaBex.toolBar.add(helpAction);

		BelvaBex.mainFrame.add(BelvaBex.toolBar, prefs.getTbLocation());

		// set window bounds
		if (prefs.getFrameBounds() != null) {
			BelvaBex.mainFrame.setBounds(prefs.getFrameBounds());
		} else {
			Rectangle r = BelvaBex.mainFrame.getMaximizedBounds();
			if (r == null) { // only the Substance look and feel sets them
				r = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
			}

			// With no saved bounds the frame is inset from the usable area; a 1920x1080 area at
			// 0,0 gives x=60, y=40, width 1800, height 960.
			BelvaBex.mainFrame.setBounds(r.x + 60, r.y + 40, r.width - 120,
					r.height - 120);
		}
		// Seeding savedBounds gives a restore target before any move or resize event arrives.
		BelvaBex.savedBounds.setBounds(BelvaBex.mainFrame.getBounds());

		final double CORNER_RADIUS = 12;

		// Rounded corners stay off unless per-pixel transparency is supported. In that case the
		// initial shape uses the same 12-pixel arc as RoundedCornerListener, which then keeps the
		// shape updated.
		UIManager.put("windowRoundedCorners", Boolean.FALSE);

		if (AWTUtilities
				.isTranslucencySupported(AWTUtilities.Translucency.PERPIXEL_TRANSPARENT)) {
			UIManager.put("windowRoundedCorners", Boolean.TRUE);
			AWTUtilities.setWindowShape(
					BelvaBex.mainFrame,
					new RoundRectangle2D.Double(0, 0, BelvaBex.mainFrame
							.getWidth(), BelvaBex.mainFrame.getHeight(),
							CORNER_RADIUS, CORNER_RADIUS));
			BelvaBex.mainFrame.addComponentListener(new RoundedCornerListener());
		}

		// Bind JavaScript action
		Action jsAction = new JavaScriptDialogAction(this, "Do It");
		Action fileInfoAction = new SlideShowAction(this, "View");

		// Ctrl+Shift+J opens the JavaScript dialog. WHEN_IN_FOCUSED_WINDOW makes the binding fire
		// wherever focus is inside the frame.
		KeyStroke jsKey = KeyStroke.getKeyStroke(KeyEvent.VK_J, KeyEvent.CTRL_DOWN_MASK
				| KeyEvent.SHIFT_DOWN_MASK);
		MainPane.getInstance().getActionMap().put("JS", jsAction);
		MainPane.getInstance().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(jsKey, "JS");

		// Ctrl+F runs the file-info view action.
		KeyStroke fiKey = KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK);

		MainPane.getInstance().getActionMap().put("FI", fileInfoAction);
		MainPane.getInstance().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(fiKey, "FI");

		// Zoom toggle- not in menu
		KeyStroke zmKey = KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.CTRL_DOWN_MASK);

		MainPane.getInstance().getActionMap().put("ZM", new ZoomResetAction(this));
		MainPane.getInstance().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(zmKey, "ZM");

		// The frame becomes visible before the ExifTool steps below, which may open a file chooser
		// over it.
		BelvaBex.mainFrame.setVisible(true);

		// When the stored previous version differs from the running one, the bundled archive is
		// extracted again. The extracted path is adopted only if no path is configured. First run
		// is flagged when the path was empty or already equals the extracted one.
		if (BelvaBex.isWindows() || BelvaBex.isMac() || BelvaBex.isLinux()) {
			try {
				String appVersion = ToolLoader.get().getVersion();
				if (!prefs.getPrevVersion().equals(appVersion)) {
					prefs.setPrevVersion(appVersion);
					// initial app launch or upgrade- force extract
					String toolPath = ToolLoader.get().extract("belvabex",
							"exiftool.zip");
					if (exiftoolPath.trim().length() == 0) {
						BelvaBex.setFirstRun();
						exiftoolPath = toolPath;
						prefs.setExiftoolPath(toolPath);
					} else if (exiftoolPath.equals(toolPath)) {
						BelvaBex.setFirstRun();
					}

					if (BelvaBex.isMac() || BelvaBex.isLinux()) {
						// On macOS and Linux, chmod +x is run on the configured path, which may
						// differ from the extracted one. The process is then passed to
						// AppUtils.waitFor.
						String[] args = { "chmod", "+x", exiftoolPath.trim() };
						try {
							Process p = Runtime.getRuntime().exec(args, null,
									null);
							AppUtils.waitFor(p);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception efile) {
				// Any failure during extraction is printed and startup continues with the current
				// path.
				efile.printStackTrace();
			} catch (Error error) {
				error.printStackTrace();
			}
		}

		// Locate ExifTool, asking the user if needed, then load settings
		if (exiftoolPath.trim().length() > 0)
			BelvaBex.exifToolFile = new File(exiftoolPath);
		// An empty path leaves exifToolFile as it was; if it is still null, the user is asked to
		// choose the ExifTool file.
		if (BelvaBex.exifToolFile == null)
			BelvaBex.exifToolFile = BelvaBex.chooseExifTool(BelvaBex.mainFrame, true);
		// With an ExifTool file, settings load after the tag data in ExifToolInitTask; without
		// one, they load immediately.
		if (BelvaBex.exifToolFile != null) {
			ExifToolInitTask task = new ExifToolInitTask(
					new JFrame[] { BelvaBex.mainFrame }, tags);
			task.start();
		} else
			BelvaBex.loadSettings(tags, false);

		// save new prefs, such as default ExifTool path
		AppPrefs.save(null);
	}
}
