/*
 * Keeps the program's shared static state and runs the jobs that tie its parts together:
 * preferences copied into fields, ExifTool command lines and tag lists, filter expressions
 * evaluated by the script engine, tree builds, catalog connections, the folder monitor, file
 * dialogs and menu actions. A tree build runs on a StoppableThread held in treeBuilder, reading
 * each file's tags either from ExifTool's tab-separated output for each folder or from the
 * catalog's rows. When filters exist, it drops files whose filter expression is not true, and it
 * groups the rest under one node level per tree tag. The finished root goes to the event thread,
 * where showTree moves its children into ImageTree's model and runs the caller's callback.
 * Starting a build signals the previous one to stop, and a stopped build never shows its tree.
 * Catalog connections are tracked in one list under the class lock, and the monitor is stopped
 * before each start so at most one runs.
 */
package belvabex;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.script.Bindings;
import javax.script.ScriptException;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;

import loader.ToolLoader;

/**
 * The main class: the state the parts share, and the jobs that join them (tree builds, filters,
 * custom tags, the catalog connection, the folder monitor, settings and the menu actions).
 */
public final class BelvaBex {

	// main window
	public static JFrame mainFrame;
	public static JToolBar toolBar;
	public static JMenu recentMenu;
	public static Desktop desktop;
	public static Object appleServices;
	public static Action maximizeAction;
	public static Action restoreAction;
	public static boolean maximized;
	public static boolean fullScreen;
	/**
	 * Window bounds from before zooming or full screen; exit saves these instead of the enlarged
	 * bounds, and the Zoom action puts the window back to them.
	 */
	public static final Rectangle savedBounds = new Rectangle();
	public static Font appFont;
	public static boolean firstRun;
	/**
	 * Starts true and is cleared by loadSettings once the tree tags are set; volatile so other
	 * threads see the change.
	 */
	public static volatile boolean locked = true;
	public static int selectedExifTab;

	// settings in effect
	public static String appDataDir = System.getProperty("user.home") + File.separator + ".belvabex" + File.separator;
	/**
	 * Computed once from appDataDir when the class loads, so a later change to appDataDir does not
	 * move it.
	 */
	public static String thumbnailDir = appDataDir + "thumbnails" + File.separator;
	public static File exifToolFile;
	public static int slideshowDelay;
	public static int exportWidth;
	public static int exportHeight;
	public static boolean exportOriginalSize;
	public static boolean exportExif;
	public static boolean applyPainter;
	/**
	 * Comma-separated extensions; readFolder passes each as an -ext option, and an empty string
	 * adds none.
	 */
	public static String fileTypes = "";
	public static boolean recursive;
	public static ArrayList gfxMagickFileTypes = new ArrayList();
	public static String folder;
	public static int tbOrientation;
	/**
	 * Keyed by custom tag name; validateTags accepts these keys as tree tags alongside ExifTool's
	 * names.
	 */
	public static HashMap customTags = new HashMap();
	/**
	 * Insertion-ordered map from command title to Command; adding a title again replaces its
	 * command but keeps its place in the order.
	 */
	public static LinkedHashMap customMenuItems = new LinkedHashMap();
	/**
	 * A list of filter tabs, each an ArrayList of Filter rows; null or empty means files are not
	 * filtered.
	 */
	private static ArrayList filters;
	/**
	 * When set, replaces the preference folders as the folders to scan; applyPrefs clears it
	 * again.
	 */
	private static ArrayList scanDirs;

	// ExifTool, catalog, views
	public static ArrayList tagNames = new ArrayList();
	/**
	 * Replaced by the list loadTagDefinitions reads, while tagNames keeps its own object and gets
	 * a copy of the contents.
	 */
	public static ArrayList defaultIndexedTags = new ArrayList();
	public static ArrayList supportedTypes = new ArrayList();
	public static String databaseName;
	public static volatile boolean catalogBuilding;
	public static volatile boolean catalogBuilt;
	public static final String[] EMPTY_STRINGS = new String[0];
	public static final Map thumbnails = Collections.synchronizedMap(new HashMap());
	public static ScriptEngineBase eventHub = new ScriptEngineSetup();

	/**
	 * Every connection getConnection opened and closeConnection has not yet closed; only touched
	 * under the class lock.
	 */
	private static final ArrayList connections = new ArrayList();
	/**
	 * The most recent build thread; build replaces it, so an older thread may still be finishing
	 * after its stop signal.
	 */
	private static StoppableThread treeBuilder;
	private static FileMonitorThread monitor;
	/**
	 * Set by the first shown tree; refreshViews rebuilds only after that.
	 */
	private static boolean treeBuilt;
	private static boolean initialized;

	static {
		// the map's JavaFX runs on GTK 3 only; without this, AWT's Desktop loads GTK 2 first
		System.setProperty("jdk.gtk.version", "3");
	}

	private BelvaBex() {
	}

	public static void main(String[] args) {
		// The temp folder holds the cache files AppUtils.readExifData looks for; mkdirs does
		// nothing if the folder already exists.
		new File(appDataDir + "temp").mkdirs();
		// Start-up continues on the event dispatch thread and main returns at once.
		EventQueue.invokeLater(new StartupTask(false));
	}

	/** takes the preferences into the settings in effect */
	static void applyPrefs(AppPrefs prefs) {
		slideshowDelay = prefs.getDelay();
		exportWidth = prefs.getExportWidth();
		exportHeight = prefs.getExportHeight();
		exportExif = prefs.isExportExif();
		exportOriginalSize = prefs.isExportOriginalSize();
		applyPainter = prefs.isExportPainter();
		fileTypes = prefs.getTypes();
		recursive = prefs.isSearchSubFolders();
		gfxMagickFileTypes = prefs.getGfxMagickFileTypes();
		// The folder list must hold at least one entry, and only the first becomes folder.
		folder = (String) prefs.getFolders().get(0);
		tbOrientation = prefs.getTbOrientation();
		selectedExifTab = prefs.getSelectedExifTab();
		// A null map from the preferences becomes an empty one, so containsKey checks never meet
		// null.
		customTags = prefs.getCustomTags() != null ? prefs.getCustomTags() : new HashMap();
		filters = prefs.getFilters();
		// Makes getFolderList go back to the folders in the preferences.
		scanDirs = null;
		// Null until the window has been built; then the new orientation is applied straight away.
		if (toolBar != null) {
			toolBar.setOrientation(tbOrientation);
		}
	}

	/** the end of start-up: the tree tags, the script host, the folder monitor */
	static void loadSettings(String tags, boolean rebuild) {
		// The tags are stored (and the tree may be rebuilt) before the program is unlocked.
		setTags(tags, rebuild);
		locked = false;
		initialize();
		// Fired only after initialize has reloaded the scripts, so they receive it.
		eventHub.fireEvent("onLoadSettings");
		startMonitor();
	}

	static boolean isInitialized() {
		return initialized;
	}

	/** starts the script host, whose commands the popups offer */
	static void initialize() {
		// The engine is reset before the scripts are reloaded into it.
		eventHub.reset();
		eventHub.reload();
		initialized = true;
	}

	// ------------------------------------------------------------------ ExifTool

	public static String[] exiftoolCommand(String... args) {
		// Puts the ExifTool path in front of the arguments: ("-list") becomes {path, "-list"}.
		// String.valueOf gives "null" while exifToolFile is unset.
		String[] cmd = new String[args.length + 1];
		cmd[0] = String.valueOf(exifToolFile);
		System.arraycopy(args, 0, cmd, 1, args.length);
		return cmd;
	}

	/** asks the user where ExifTool is; the choice is kept in the preferences */
	static File chooseExifTool(JFrame frame, boolean first) {
		// The hint is shown only on the first request. Cancelling returns null and changes
		// nothing; otherwise the path is stored in the preferences, while exifToolFile is left for
		// the caller to set.
		if (first) {
			JOptionPane.showMessageDialog(frame, "Please locate the ExifTool program.", "ExifTool",
					JOptionPane.INFORMATION_MESSAGE);
		}
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle("Locate ExifTool");
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		if (fc.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		AppPrefs.getInstance().setExiftoolPath(fc.getSelectedFile().getAbsolutePath());
		return fc.getSelectedFile();
	}

	/** ExifTool's tag names (exiftool -list) */
	static void loadTagDefinitions() throws IOException {
		// tagNames is emptied and refilled in place, so any code holding that list sees the new
		// names.
		ArrayList names = listed("-list");
		tagNames.clear();
		tagNames.addAll(names);
		defaultIndexedTags = names;
	}

	/** the file types ExifTool reads (exiftool -listr) */
	static void loadTagValues() throws IOException {
		ArrayList types = listed("-listr");
		supportedTypes.clear();
		supportedTypes.addAll(types);
	}

	private static ArrayList listed(String option) throws IOException {
		// Only lines that start with a space hold names. Each such line is split on spaces, so "
		// A B C" adds three entries, and header lines are skipped.
		ArrayList items = new ArrayList();
		for (Object line : AppUtils.runExifTool(option).output) {
			if (((String) line).startsWith(" ")) {
				items.addAll(Arrays.asList(AppUtils.split((String) line, ' ')));
			}
		}
		return items;
	}

	// ------------------------------------------------------------------ tags, filters, custom tags

	static boolean validateTags(String csv) {
		String[] tags = AppUtils.split(csv, ',');
		// An input with no parts, such as "" or " , ", is reported as unknown in its raw form.
		String unknown = tags.length == 0 ? csv : null;
		// Stops at the first tag that is neither an ExifTool name nor a custom tag key; the check
		// is case-sensitive. "Make,Foo" reports Foo.
		for (int i = 0; unknown == null && i < tags.length; i++) {
			if (!tagNames.contains(tags[i]) && !customTags.containsKey(tags[i])) {
				unknown = tags[i];
			}
		}
		if (unknown != null) {
			JOptionPane.showMessageDialog(mainFrame, "Unknown tag: " + unknown, "Invalid Tag", JOptionPane.ERROR_MESSAGE);
		}
		return unknown == null;
	}

	/** the tag(s) the tree groups by, one level each */
	static void setTags(String csv, boolean rebuild) {
		// Trims the parts and drops empty ones before storing: " Make , ,Model " is stored as
		// "Make,Model".
		AppPrefs.getInstance().setTag(String.join(",", AppUtils.split(csv, ',')));
		if (rebuild) {
			rebuildTree();
		}
	}

	static ArrayList getFilters() {
		return filters;
	}

	static void setFilters(ArrayList list) {
		filters = list;
	}

	/** the tags the current filters read, or null when there are no filters */
	static ArrayList getRequiredTags() {
		// Null (not an empty list) tells addFile to skip filter evaluation entirely.
		if (filters == null || filters.isEmpty()) {
			return null;
		}
		ArrayList tags = new ArrayList();
		for (Object tab : filters) {
			for (Object filter : (ArrayList) tab) {
				for (String tag : ((Filter) filter).getTags()) {
					// Removes duplicates across tabs and rows while keeping the order in which
					// tags are first seen.
					if (!tags.contains(tag)) {
						tags.add(tag);
					}
				}
			}
		}
		return tags;
	}

	/** the current filters as an expression over a file's tags */
	static String checkTags(ArrayList required, ArrayList names, ArrayList values) {
		ArrayList found = new ArrayList();
		for (Object tag : required) {
			int i = names.indexOf(tag);
			// Tags the file lacks read as "-", the same placeholder used for missing values
			// elsewhere.
			found.add(i == -1 ? "-" : values.get(i));
		}
		return evaluateFilters(filters, required, found);
	}

	/**
	 * Turns filter tabs into a boolean expression: the rows of a tab joined by AND (match all) or OR,
	 * each tab joined to the ones before it by AND or OR as it says. No filters give "true".
	 */
	static String evaluateFilters(ArrayList tabs, ArrayList tags, ArrayList values) {
		// Each row is decided here in Java and appended as the literal true or false. Tab 1 with
		// rows A=true, B=false and matchAll set, followed by tab 2 with row C=true and
		// andWithPrevFilter unset, gives "((true && false) || (true))".
		String expr = null;
		if (tabs != null) {
			for (Object o : tabs) {
				ArrayList rows = (ArrayList) o;
				// Empty tabs add nothing; the operators of a tab come from its first row only.
				if (rows == null || rows.isEmpty()) {
					continue;
				}
				Filter first = (Filter) rows.get(0);
				StringBuilder tab = new StringBuilder("(");
				for (int i = 0; i < rows.size(); i++) {
					if (i > 0) {
						tab.append(first.matchAll ? " && " : " || ");
					}
					tab.append(matches((Filter) rows.get(i), tags, values));
				}
				tab.append(')');
				// The first non-empty tab starts the expression; each later one wraps everything
				// before it in new parentheses.
				expr = expr == null ? tab.toString()
						: "(" + expr + (first.andWithPrevFilter ? " && " : " || ") + tab + ")";
			}
		}
		return expr == null ? "true" : expr;
	}

	private static boolean matches(Filter filter, ArrayList tags, ArrayList values) {
		String[] names = filter.getTags();
		String[] found = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			int index = tags.indexOf(names[i]);
			found[i] = index == -1 ? "-" : (String) values.get(index);
		}
		// The built-in comparisons look only at the filter's first tag; a filter with no tags
		// compares "-".
		String v = found.length > 0 ? found[0] : "-";
		switch (filter.fc) {
		case CONTAINS:
			return v.contains(filter.value);
		case DOESNT_CONTAIN:
			return !v.contains(filter.value);
		case IS:
			return v.equals(filter.value);
		case ISNT:
			return !v.equals(filter.value);
		case STARTS_WITH:
			return v.startsWith(filter.value);
		case ENDS_WITH:
			return v.endsWith(filter.value);
		default:
			// Any other comparison runs the filter's value as script code with each of its tags
			// bound to the file's value. Only a Boolean true result matches, so a failing script
			// counts as no match.
			return Boolean.TRUE.equals(evaluateJavascript(names, found, filter.value));
		}
	}

	/** evaluates an expression (such as evaluateFilters makes) with the script engine */
	static Object evaluateExpression(String expr) {
		// No names are bound, so the expression must be self-contained, like the literal true and
		// false output of evaluateFilters.
		return evaluateJavascript(EMPTY_STRINGS, EMPTY_STRINGS, expr);
	}

	/** evaluates script code with each tag name bound to its value; null when it fails */
	static Object evaluateJavascript(String[] names, String[] values, String code) {
		// Locks eventHub and then its engine, so calls from the tree builder and other threads
		// take turns. The engine is created on demand when null.
		synchronized (eventHub) {
			if (eventHub.engine == null) {
				eventHub.reset();
			}
			synchronized (eventHub.engine) {
				Bindings bindings = eventHub.engine.createBindings();
				for (int i = 0; i < names.length; i++) {
					bindings.put(names[i], values[i]);
				}
				try {
					return eventHub.engine.eval(code, bindings);
				} catch (ScriptException e) {
					System.err.println(e.getMessage());
					return null;
				}
			}
		}
	}

	/** orders custom tags so that one comes after the custom tags its filters read */
	static ArrayList rankTags(ArrayList labels, boolean reverse) {
		ArrayList ranked = new ArrayList();
		for (Object label : labels) {
			// Each label gets a fresh visited set; the depth counts how many levels of custom tags
			// its filters read through.
			ranked.add(new RankedLabel((String) label, Integer.valueOf(depth((String) label, new HashSet()))));
		}
		Collections.sort(ranked);
		if (reverse) {
			Collections.reverse(ranked);
		}
		return ranked;
	}

	private static int depth(String label, HashSet seen) {
		// Reads the custom tags from AppPrefs, not from the customTags field. If X's filter reads
		// custom tag Y and Y reads only ExifTool tags, depth(Y)=0 and depth(X)=1.
		HashMap tags = AppPrefs.getInstance().getCustomTags();
		ArrayList infos = tags == null ? null : (ArrayList) tags.get(label);
		int depth = 0;
		// A label already on the current path counts 0, so a cycle of custom tags cannot recurse
		// forever.
		if (infos != null && seen.add(label)) {
			for (Object info : infos) {
				ArrayList tabs = ((CustomTagInfo) info).filters;
				for (Object tab : tabs == null ? new ArrayList() : tabs) {
					for (Object filter : (ArrayList) tab) {
						for (String tag : ((Filter) filter).getTags()) {
							if (tags.containsKey(tag)) {
								depth = Math.max(depth, depth(tag, seen) + 1);
							}
						}
					}
				}
			}
			// Removed on the way out, so another branch may visit the same label again.
			seen.remove(label);
		}
		return depth;
	}

	// ------------------------------------------------------------------ the tree

	/** the folders the tree and the catalog are built from */
	static ArrayList getFolderList() {
		if (scanDirs != null) {
			// A copy, so callers cannot change scanDirs through it.
			return new ArrayList(scanDirs);
		}
		// The set drops repeated folders while keeping the order of the preferences.
		LinkedHashSet dirs = new LinkedHashSet();
		for (Object path : AppPrefs.getInstance().getFolders()) {
			dirs.add(new File((String) path));
		}
		return new ArrayList(dirs);
	}

	static void setScanDirs(List dirs) {
		scanDirs = new ArrayList(dirs);
	}

	public static void buildTree(Runnable callback, boolean fromScript) {
		build(0, callback, fromScript);
	}

	/** a tree of all the files under its root, whose thumbnails are shown */
	public static void buildThumbTree(Runnable callback, boolean fromScript) {
		build(1, callback, fromScript);
	}

	public static void buildTreeFromDatabase(Runnable callback, boolean fromScript) {
		build(2, callback, fromScript);
	}

	/** asks a running tree build to stop */
	static void stopTreeBuild() {
		if (treeBuilder != null) {
			treeBuilder.signalStop();
		}
	}

	/** stops a running tree build and waits for it; true if one ran */
	static boolean optionsChanged() {
		// Read into a local once, because a new build can replace the field while this method
		// waits.
		StoppableThread builder = treeBuilder;
		if (builder == null || !builder.isAlive()) {
			return false;
		}
		builder.signalStop();
		try {
			builder.join();
		} catch (InterruptedException e) {
		}
		return true;
	}

	/** shows the tree again, rebuilt with the current tags and filters from where it was read */
	static void showTreeModel(TreeModel model) {
		// databaseName was set by showTree from the last build, so a catalog tree is rebuilt from
		// the catalog and any other tree from the folders.
		if (databaseName != null) {
			buildTreeFromDatabase(null, false);
		} else {
			buildTree(null, false);
		}
	}

	static void rebuildTree() {
		showTreeModel(ImageTree.getTreeModel());
	}

	/** after new settings or a new script: the tree and the tag lists again */
	static void refreshViews() {
		ExifPane pane = ExifPane.getInstance();
		if (pane.allData != null) {
			ExifPane.refreshUserLists(pane, pane.allData);
		}
		// Rebuilds only after a tree has been shown and while no build is running, so a running
		// build is not restarted.
		if (treeBuilt && (treeBuilder == null || !treeBuilder.isAlive())) {
			rebuildTree();
		}
	}

	private static void build(final int mode, final Runnable callback, final boolean fromScript) {
		// Signals the old build to stop without waiting; that build checks the signal and drops
		// its result.
		stopTreeBuild();
		final AppPrefs prefs = AppPrefs.getInstance();
		// Preferences and folders are read here on the calling thread, so the build uses a fixed
		// snapshot of them.
		final String[] levels = AppUtils.split(prefs.getTag(), ',');
		final ArrayList folders = getFolderList();
		// Mode 0 groups folder files by tag, mode 1 reads the folders flat, and mode 2 reads the
		// catalog; only mode 2 records a database name.
		final String dbName = mode == 2 ? prefs.getDatabaseName() : null;
		StatusBar.getInstance().showMessage("Building tree...", 0, true);
		treeBuilder = new StoppableThread() {
			public void run() {
				final DefaultMutableTreeNode root = new DefaultMutableTreeNode(prefs.getTag());
				HashMap groups = new HashMap();
				try {
					if (mode == 2) {
						readCatalog(root, groups, levels, this);
					} else {
						for (Object dir : folders) {
							readFolder((File) dir, root, groups, levels, mode == 1, this);
						}
					}
				} catch (Exception e) {
					// Builds started by a script only print errors. Otherwise an error message
					// containing "not found" is shown as "Index not found.", and any other error
					// is shown with its own message.
					if (fromScript) {
						e.printStackTrace();
					} else {
						String msg = e.getMessage();
						AppUtils.showError(e, msg != null && msg.contains("not found") ? "Index not found." : null);
					}
				}
				// Whatever was read before the stop is discarded, and the callback is not run.
				if (isStopRequested()) {
					return;
				}
				if (prefs.isSortTree()) {
					sortTree(root);
				}
				final Thread builder = this;
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						try {
							builder.join(); // the build is over (isBusy false) when the callback runs
						} catch (InterruptedException e) {
						}
						showTree(root, dbName, callback);
					}
				});
			}
		};
		treeBuilder.start();
	}

	private static void readFolder(File dir, DefaultMutableTreeNode root, HashMap groups, String[] levels, boolean flat,
			StoppableThread builder) throws IOException {
		// ExifTool options: -t gives tab-separated output, -s short tag names, and --a suppresses
		// duplicate tags; -r adds subfolders.
		ArrayList args = new ArrayList(Arrays.asList("-t", "-s", "--a"));
		if (recursive) {
			args.add("-r");
		}
		for (String ext : AppUtils.split(fileTypes, ',')) {
			args.add("-ext");
			args.add(ext);
		}
		args.add(dir.getAbsolutePath());
		Process process = Runtime.getRuntime().exec(exiftoolCommand((String[]) args.toArray(EMPTY_STRINGS)));
		AppUtils.logProcess(process);
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		ArrayList required = getRequiredTags();
		ArrayList names = null;
		ArrayList values = null;
		String line;
		try {
			// Output starts each file with a line beginning "========". Lines before the first
			// such line are ignored because names is still null.
			while ((line = reader.readLine()) != null && !builder.isStopRequested()) {
				int tab;
				if (line.startsWith("========")) {
					if (names != null) {
						// A header closes the previous file, which is added before the lists start
						// over for the next one.
						addFile(root, groups, names, values, levels, flat, required);
					}
					names = new ArrayList();
					values = new ArrayList();
				} else if (names != null && (tab = line.indexOf('\t')) != -1) {
					names.add(line.substring(0, tab));
					// Splits at the first tab only: "Make\tCanon " gives the name Make and the
					// value Canon.
					values.add(line.substring(tab + 1).trim());
				}
			}
			// The last file has no following header, so it is added here unless the build was
			// stopped.
			if (names != null && !builder.isStopRequested()) {
				addFile(root, groups, names, values, levels, flat, required);
			}
		} finally {
			// Destroying the process ends ExifTool early when the loop stopped on a stop request.
			process.destroy();
			reader.close();
		}
	}

	private static void readCatalog(DefaultMutableTreeNode root, HashMap groups, String[] levels,
			StoppableThread builder) throws SQLException {
		Connection connection = getConnection();
		try {
			// Rows are ordered by file id so each file's tags arrive together; a change of id
			// closes the previous file.
			ResultSet rs = connection.createStatement().executeQuery("SELECT d.file_id, t.tag_name, d.value "
					+ "FROM data d JOIN tag t ON t.tag_id = d.tag_id ORDER BY d.file_id");
			ArrayList required = getRequiredTags();
			ArrayList names = null;
			ArrayList values = null;
			// -1 serves as "no file yet", so the first row always starts a new file.
			int fileId = -1;
			while (rs.next() && !builder.isStopRequested()) {
				if (rs.getInt(1) != fileId) {
					if (names != null) {
						addFile(root, groups, names, values, levels, false, required);
					}
					fileId = rs.getInt(1);
					names = new ArrayList();
					values = new ArrayList();
				}
				names.add(rs.getString(2));
				values.add(rs.getString(3));
			}
			if (names != null && !builder.isStopRequested()) {
				addFile(root, groups, names, values, levels, false, required);
			}
		} finally {
			// Every path out of the method, including SQL errors, closes the connection and
			// removes it from the list.
			closeConnection(connection);
		}
	}

	/** adds a file that passes the filters under the groups of its tree tag values */
	private static void addFile(DefaultMutableTreeNode root, HashMap groups, ArrayList names, ArrayList values,
			String[] levels, boolean flat, ArrayList required) {
		// A file whose filter expression does not evaluate to exactly Boolean.TRUE, including one
		// whose script fails, is skipped.
		if (required != null && !Boolean.TRUE.equals(evaluateExpression(checkTags(required, names, values)))) {
			return;
		}
		// At least eight metadata names are needed, since the record takes fields 0 to 7; tags the
		// file lacks read as "-".
		String[] fields = new String[DBAction.metadataFieldNames.length];
		for (int i = 0; i < fields.length; i++) {
			int index = names.indexOf(DBAction.metadataFieldNames[i]);
			fields[i] = index == -1 ? "-" : (String) values.get(index);
		}
		ArrayList groupValues = new ArrayList();
		List lines = null;
		for (String level : levels) {
			int index = names.indexOf(level);
			// A tree tag not found among the raw names is looked up in the list
			// ExifPane.buildTagList builds. That list is made at most once per file and only when
			// it is needed.
			if (index == -1 && lines == null) {
				lines = new ArrayList();
				for (int i = 0; i < names.size(); i++) {
					lines.add(names.get(i) + ": " + values.get(i));
				}
				lines = ExifPane.buildTagList(lines);
			}
			String value = index != -1 ? (String) values.get(index) : "-";
			// The last line starting with "Tag: " wins; a tag found nowhere groups the file under
			// "-".
			for (int i = 0; index == -1 && i < lines.size(); i++) {
				if (((String) lines.get(i)).startsWith(level + ": ")) {
					value = ((String) lines.get(i)).substring(level.length() + 2);
				}
			}
			groupValues.add(value);
		}
		FileRecord rec = new FileRecord(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[6],
				groupValues, fields[7]);
		DefaultMutableTreeNode parent = root;
		String key = "";
		// The key joins the values along the path, such as "\nCanon\nEOS", so equal values under
		// different parents get separate nodes. A flat build adds the file directly under the
		// root.
		for (int i = 0; !flat && i < groupValues.size(); i++) {
			key += "\n" + groupValues.get(i);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) groups.get(key);
			if (node == null) {
				node = new DefaultMutableTreeNode(groupValues.get(i));
				parent.add(node);
				groups.put(key, node);
			}
			parent = node;
		}
		parent.add(new DefaultMutableTreeNode(rec));
	}

	/** sorts groups and files by name, case aside */
	static void sortTree(DefaultMutableTreeNode node) {
		// Recursive: each node's children are sorted by the text of their user objects, ignoring
		// case, then added back in that order.
		ArrayList kids = Collections.list(node.children());
		Collections.sort(kids, new Comparator() {
			public int compare(Object a, Object b) {
				return String.valueOf(((DefaultMutableTreeNode) a).getUserObject())
						.compareToIgnoreCase(String.valueOf(((DefaultMutableTreeNode) b).getUserObject()));
			}
		});
		node.removeAllChildren();
		for (Object kid : kids) {
			node.add((MutableTreeNode) kid);
			sortTree((DefaultMutableTreeNode) kid);
		}
	}

	private static void showTree(DefaultMutableTreeNode built, String dbName, Runnable callback) {
		databaseName = dbName;
		treeBuilt = true;
		// The new model's root is named after the built root, which holds the tag list the tree
		// was grouped by.
		ImageTree.resetModel((String) built.getUserObject());
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) ImageTree.getTreeModel().getRoot();
		// Files are counted before the nodes are moved, while the built tree still holds them.
		int files = 0;
		for (java.util.Enumeration e = built.depthFirstEnumeration(); e.hasMoreElements();) {
			if (((DefaultMutableTreeNode) e.nextElement()).getUserObject() instanceof FileRecord) {
				files++;
			}
		}
		// add removes each child from built, so the loop ends once every child has moved under the
		// model's root.
		while (built.getChildCount() > 0) {
			root.add((MutableTreeNode) built.getFirstChild());
		}
		ImageTree.getTreeModel().nodeStructureChanged(root);
		ImageTree.selectNode(root);
		ImageTree.getInstance().expandRow(0);
		StatusBar.getInstance().showMessage(files + " files", 5000, false);
		if (callback != null) {
			callback.run();
		}
	}

	// ------------------------------------------------------------------ catalog and folder monitor

	/** a connection to the current catalog; auto-commit is off */
	static synchronized Connection getConnection() throws SQLException {
		// The catalog file lives under appDataDir/database and is named by the preferences.
		// MV_STORE=FALSE selects H2's page store. Changes need an explicit commit because
		// auto-commit is off.
		File dir = new File(appDataDir + "database");
		dir.mkdirs();
		Connection connection = DriverManager.getConnection("jdbc:h2:" + dir.getAbsolutePath() + File.separator
				+ AppPrefs.getInstance().getDatabaseName() + ";MV_STORE=FALSE", "sa", "");
		connection.setAutoCommit(false);
		connections.add(connection);
		return connection;
	}

	private static synchronized void closeConnection(Connection connection) {
		connections.remove(connection);
		try {
			connection.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** closes every connection to the catalog, the folder monitor's too */
	static void closeConnections() {
		// The monitor is stopped first. The list is copied because closeConnection removes entries
		// while the loop runs.
		stopMonitor();
		for (Object connection : new ArrayList(connections)) {
			closeConnection((Connection) connection);
		}
	}

	/** after the catalog changed: fresh connections and monitor */
	static void refreshCatalog() {
		closeConnections();
		startMonitor();
	}

	/** the folder monitor is paused while the catalog is updated */
	static void beginUpdate() {
		stopMonitor();
	}

	static void endUpdate() {
		startMonitor();
	}

	private static void startMonitor() {
		// Stopping first ensures at most one monitor runs. The monitor gets its own copy of the
		// folders and is a daemon, so it does not keep the program alive.
		stopMonitor();
		if (AppPrefs.getInstance().isScanFolders()) {
			monitor = new FileMonitorThread(new ArrayList(AppPrefs.getInstance().getFolders()));
			monitor.setDaemon(true);
			monitor.start();
		}
	}

	private static void stopMonitor() {
		if (monitor != null) {
			monitor.stopMonitor();
			monitor = null;
		}
	}

	// ------------------------------------------------------------------ scripts, status, state

	static void addCommand(String title, Command command) {
		// A repeated title replaces the earlier command.
		customMenuItems.put(title, command);
	}

	static boolean isBusy() {
		// True while any background task runs or the current tree build is still alive.
		return BackgroundTask2.isBusy() || (treeBuilder != null && treeBuilder.isAlive());
	}

	static void clearStatus() {
		StatusBar.getInstance().showMessage("", 0, false);
	}

	static void closeProgress() {
		clearStatus();
	}

	static boolean isMac() {
		return System.getProperty("os.name").toLowerCase().startsWith("mac");
	}

	static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}

	static boolean isLinux() {
		return System.getProperty("os.name").toLowerCase().startsWith("linux");
	}

	/** run without an installation (system property belvabex.portable) */
	static boolean isPortable() {
		// True only when the property is set to "true", ignoring case; an unset property gives
		// false.
		return Boolean.getBoolean("belvabex.portable");
	}

	static boolean needsFullScreenRefresh() {
		return isMac();
	}

	static void toggleFullScreen(Window window) {
		// appleServices stays null where that support was not set up, and then nothing happens.
		if (appleServices != null) {
			((AppleServices) appleServices).toggleFullScreen(window);
		}
	}

	/** menus get their items back each time they close */
	static void rebuildMenuOnClose(JMenu menu) {
		// The listener gets the menu's current items, which are put back whenever the menu closes.
		menu.addMenuListener(new MenuRebuildListener(menu, menu.getMenuComponents()));
	}

	/** ExifTool was just unpacked: this is a first run */
	static void setFirstRun() {
		firstRun = true;
	}

	/** the main window was iconified (true) or restored: thumbnails load only while it shows */
	static void setIconified(boolean iconified) {
		ThumbnailPanel.getInstance().setActive(!iconified);
	}

	// ------------------------------------------------------------------ dialogs

	static void showAbout() {
		JOptionPane.showMessageDialog(mainFrame, "BelvaBex " + ToolLoader.get().getVersion()
				+ "\nOrganises photos by their metadata through ExifTool.", "About BelvaBex",
				JOptionPane.INFORMATION_MESSAGE, AppUtils.loadIcon(BelvaBex.class, "logo.png", ""));
	}

	static void showPreferences() {
		Configuration config = new Configuration();
		// The settings are applied in the background, and only when the dialog is closed with OK.
		if (JOptionPane.showConfirmDialog(mainFrame, config, "Preferences", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
			new ConfigApplyTask(new JFrame[] { mainFrame }, config).start();
		}
	}

	/** chooses a custom tag file (kind 0) or settings file (kind 1) to import, or to export to */
	static File showFileDialog(File dir, boolean export, String name, int kind) {
		// Any kind other than 0 is treated as settings.
		String ext = kind == 0 ? ".btag" : ".bset";
		String title = (export ? "Export " : "Import ") + (kind == 0 ? "Custom Tag" : "Settings");
		File file;
		// The platform file dialog is used only on Mac and only when the preference asks for it;
		// otherwise the Swing chooser is used.
		if (AppPrefs.getInstance().isUseNativeChooser() && isMac()) {
			FileDialog fd = new FileDialog(mainFrame, title, export ? FileDialog.SAVE : FileDialog.LOAD);
			if (dir != null) {
				fd.setDirectory(dir.getAbsolutePath());
			}
			fd.setFilenameFilter(new SuffixFilter(ext));
			fd.setVisible(true);
			// A cancelled dialog of either kind returns null.
			if (fd.getFile() == null) {
				return null;
			}
			file = new File(fd.getDirectory(), fd.getFile());
		} else {
			ConfirmOverwriteFileChooser fc = new ConfirmOverwriteFileChooser(export, ext);
			fc.setDialogTitle(title);
			fc.setFileFilter(new ExtensionFileFilter(ext, title + " Files (*" + ext + ")"));
			fc.setCurrentDirectory(dir);
			if (name != null && name.length() > 0) {
				fc.setSelectedFile(new File(dir, name + ext));
			}
			if ((export ? fc.showSaveDialog(mainFrame) : fc.showOpenDialog(mainFrame)) != JFileChooser.APPROVE_OPTION) {
				return null;
			}
			file = fc.getSelectedFile();
		}
		// The check ignores case: "tags" becomes "tags.btag", while "TAGS.BTAG" is kept as it is.
		if (export && !file.getName().toLowerCase().endsWith(ext)) {
			file = new File(file.getParentFile(), file.getName() + ext);
		}
		return file;
	}

	static File toDirectory(String path) {
		// Null for a null path or one that is not an existing folder; the choosers then open at
		// their default place.
		File dir = path == null ? null : new File(path);
		return dir != null && dir.isDirectory() ? dir : null;
	}

	/** the next chooser of that kind opens where this file or folder is */
	static void rememberFile(File file) {
		AppPrefs prefs = AppPrefs.getInstance();
		// Folders set the export folder. Names ending in ".btag" (case-sensitive) set the custom
		// tag folder, and any other file sets the settings folder.
		if (file.isDirectory()) {
			prefs.setDefaultExportDir(file.getAbsolutePath());
		} else if (file.getName().endsWith(".btag")) {
			prefs.setDefaultCustomTagDir(file.getParent());
		} else {
			prefs.setDefaultSettingsDir(file.getParent());
		}
	}

	/** saves the preferences, stops what runs and exits */
	static void exit() {
		AppPrefs prefs = AppPrefs.getInstance();
		// A zoomed or full-screen window saves the bounds it had before, so the next start opens
		// at the normal size.
		boolean zoomed = (mainFrame.getExtendedState() & Frame.MAXIMIZED_BOTH) != 0 || fullScreen;
		prefs.setFrameBounds(zoomed ? savedBounds : mainFrame.getBounds());
		prefs.setUserTags(ExifPane.getInstance().getUserTags());
		prefs.setUserTags2(ExifPane.getInstance().getUserTags2());
		prefs.setSelectedExifTab(ExifPane.getInstance().getSelectedTabIndex());
		prefs.setTbOrientation(toolBar.getOrientation());
		// Stores the BorderLayout constraint the toolbar sits under, such as "North".
		prefs.setTbLocation((String) ((BorderLayout) mainFrame.getContentPane().getLayout()).getConstraints(toolBar));
		// The preferences are saved before the build is stopped and the connections are closed;
		// System.exit then ends the program.
		AppPrefs.save(null);
		stopTreeBuild();
		closeConnections();
		System.exit(0);
	}

	// ------------------------------------------------------------------ actions

	static class ConfigureAction extends AbstractAction {
		public ConfigureAction() {
			super("Preferences...");
			this.putValue("MnemonicKey", KeyEvent.VK_P);
			this.putValue("SmallIcon",
					AppUtils.loadIcon(this, "config.png", ""));
			this.putValue("ShortDescription", "Preferences");
		}

		public void actionPerformed(ActionEvent actionEvent) {
			BelvaBex.showPreferences();
		}
	}

	public static class DBRefreshAction extends AbstractAction {
		/**
		 * Without decorations the action carries only its name, with no mnemonic, shortcut, icon
		 * or tooltip.
		 */
		public DBRefreshAction(boolean withDecorations) {
			super("Build Tree from Catalog");
			if (withDecorations) {
				this.putValue("MnemonicKey", KeyEvent.VK_D);
				this.putValue("AcceleratorKey",
						KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK));
				this.putValue("SmallIcon", AppUtils.loadIcon(this,
						"dbrefresh.png", ""));
				this.putValue("ShortDescription", "Build Tree from Catalog");
			}

		}

		public void actionPerformed(ActionEvent actionEvent) {
			BelvaBex.buildTreeFromDatabase(null,
					false);
		}
	}

	static class ExitAction extends AbstractAction {
		public ExitAction() {
			super("Exit");
			this.putValue("MnemonicKey", KeyEvent.VK_X);
		}

		public void actionPerformed(ActionEvent actionEvent) {
			BelvaBex.exit();
		}
	}

	static class ExportSettingsAction extends AbstractAction {
		public ExportSettingsAction() {
			super("Export Settings...");
			this.putValue("MnemonicKey", KeyEvent.VK_P);
			this.putValue("AcceleratorKey",
					KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK));
		}

		public void actionPerformed(ActionEvent actionEvent) {
			File file;
			if ((file = BelvaBex.showFileDialog(BelvaBex.toDirectory(
					AppPrefs.getInstance().getDefaultSettingsDir()),
					true, "", 1)) != null) {
				// Copies the current pane tags, toolbar orientation and selected tab into the
				// preferences before writing them to the chosen file; filters are included only
				// when the preference asks for it.
				BelvaBex.rememberFile(file);
				AppPrefs prefs;
				(prefs = AppPrefs.getInstance()).setUserTags(
						ExifPane.getInstance().getUserTags());
				prefs.setUserTags2(ExifPane.getInstance().getUserTags2());
				prefs.setTbOrientation(BelvaBex.toolBar.getOrientation());
				prefs.setSelectedExifTab(
						ExifPane.getInstance().getSelectedTabIndex());
				if (prefs.isSaveFilters()) {
					prefs.setFilters(BelvaBex.getFilters());
				}

				AppPrefs.save(file);
			}
		}
	}

	static class FAQAction extends AbstractAction {
		public FAQAction() {
			super("FAQ");
		}

		public void actionPerformed(ActionEvent actionEvent) {
			try {
				// Opens the FAQ page in the default browser; any failure is only printed.
				BelvaBex.desktop.browse((
						new URL("http://www.vendor.example/belvabex/newfaq.html"))
						.toURI());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public static class FullScreenAction extends AbstractAction {
		public FullScreenAction() {
			super("Toggle Full Screen");
			this.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK));
		}

		public void actionPerformed(ActionEvent actionEvent) {
			BelvaBex.toggleFullScreen(BelvaBex.mainFrame);
		}
	}

	static class HelpAction extends AbstractAction {
		public HelpAction() {
			super("About");
			this.putValue("MnemonicKey", KeyEvent.VK_A);
			this.putValue("SmallIcon",
					AppUtils.loadIcon(this, "help.png", ""));
			this.putValue("ShortDescription", "About");
		}

		public void actionPerformed(ActionEvent actionEvent) {
			BelvaBex.showAbout();
		}
	}

	static class ImportRecentAction extends AbstractAction {
		String path;

		public ImportRecentAction(String path) {
			super(path);
			this.path = path;
		}

		/**
		 * Imports this recent entry's settings on a background task.
		 */
		public void actionPerformed(ActionEvent actionEvent) {
			(new SettingsImportTask(this, new JFrame[]{BelvaBex.mainFrame},
					this)).start();
		}
	}

	static class ImportSettingsAction extends AbstractAction {
		public ImportSettingsAction() {
			super("Import Settings...");
			this.putValue("MnemonicKey", KeyEvent.VK_I);
			this.putValue("AcceleratorKey",
					KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK));
		}

		public void actionPerformed(ActionEvent actionEvent) {
			File file;
			if ((file = BelvaBex.showFileDialog(BelvaBex.toDirectory(
					AppPrefs.getInstance().getDefaultSettingsDir()),
					false, "", 1)) != null) {
				// The folder is remembered first, so the next settings chooser opens there.
				BelvaBex.rememberFile(file);
				(new RecentFileLoadTask(new JFrame[]{BelvaBex.mainFrame},
						file)).start();
			}
		}
	}

	public static class MaximizeAction extends AbstractAction {
		public MaximizeAction() {
			super("Zoom");
			this.putValue("AcceleratorKey",
					KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.META_MASK));
		}

		public void actionPerformed(ActionEvent actionEvent) {
			// Toggles on the maximized flag: maximizing adds the MAXIMIZED_BOTH bits, and
			// unmaximizing clears them and puts back savedBounds.
			if (!BelvaBex.maximized) {
				BelvaBex.mainFrame.setExtendedState(
						BelvaBex.mainFrame.getExtendedState() | Frame.MAXIMIZED_BOTH);
			} else {
				int state = BelvaBex.mainFrame.getExtendedState() & ~Frame.MAXIMIZED_BOTH;
				BelvaBex.mainFrame.setExtendedState(state);
				BelvaBex.mainFrame.setBounds(BelvaBex.savedBounds);
			}

		}
	}

	public static class RefreshAction extends AbstractAction {
		public RefreshAction(boolean withDecorations) {
			super("Build Tree");
			if (withDecorations) {
				this.putValue("MnemonicKey", KeyEvent.VK_B);
				this.putValue("AcceleratorKey",
						KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK));
				this.putValue("SmallIcon",
						AppUtils.loadIcon(this, "refresh.png", ""));
				this.putValue("ShortDescription", "Build Tree");
			}

		}

		public void actionPerformed(ActionEvent actionEvent) {
			BelvaBex.buildTree(null, false);
		}
	}

	public static class RestoreAction extends AbstractAction {
		public RestoreAction() {
			super("Restore");
		}

		public void actionPerformed(ActionEvent actionEvent) {
			// Leaves the window inset from the maximized area: bounds 0,0,1920,1080 become
			// 60,40,1800,960.
			int state = BelvaBex.mainFrame.getExtendedState() & ~Frame.MAXIMIZED_BOTH;
			BelvaBex.mainFrame.setExtendedState(state);
			Rectangle maximizedBounds = BelvaBex.mainFrame.getMaximizedBounds();
			BelvaBex.mainFrame.setBounds(maximizedBounds.x + 60, maximizedBounds.y + 40,
					maximizedBounds.width - 120, maximizedBounds.height - 120);
		}
	}

	static class VersionCheckAction extends AbstractAction {
		public VersionCheckAction() {
			super("Check For Updates");
		}

		public void actionPerformed(ActionEvent actionEvent) {
			(new UpdateCheckTask(BelvaBex.mainFrame)).start();
		}
	}
}
