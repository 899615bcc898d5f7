/*
 * Drives Tools > Set Tags, Filters and the Custom Tag Manager through their Swing dialogs, and
 * checks filter evaluation and custom tag ordering by calling BelvaBex statics directly. A dialog
 * is opened with invokeLater, since it is modal. shown then polls for showing dialogs, edits run
 * through invokeAndWait, and answer(n, value) sets the value of the n-th option pane. Nested
 * dialogs, such as a CustomTagPanel or a confirmation over the manager, are reached by their
 * count, oldest first. After each test, leftover dialogs are disposed, the tree tag, filters and
 * custom tags are reset in both the application and its preferences, and the tree is rebuilt.
 */
package belvabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.pushingpixels.substance.api.tabbed.TabCloseCallback;

/** Tools > Set Tags, Filters and Custom Tag Manager, and the filter and custom tag rules. */
class TagsFiltersTest extends AppTest {
	static final Integer OK = Integer.valueOf(JOptionPane.OK_OPTION);

	@AfterEach
	void restore() throws Exception {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing()) {
				// A dialog left showing would be found by the next test's shown and answered in
				// place of its own.
				EventQueue.invokeAndWait(w::dispose); // left open by a failure
			}
		}
		AppPrefs prefs = AppPrefs.getInstance();
		prefs.setTag("FileType");
		BelvaBex.setFilters(null);
		prefs.setFilters(null);
		BelvaBex.customTags = new HashMap();
		prefs.setCustomTags(null);
		AppPrefs.save(null);
		buildTree();
	}

	@Test
	void setTagsGroupsTheTreeByTheChosenTagsOneLevelEach() throws Exception {
		EventQueue.invokeLater(() -> new SetTagAction().actionPerformed(null));
		PickerPanel picker = shown(PickerPanel.class);
		EventQueue.invokeAndWait(() -> {
			// Opens the Advanced part of the picker, with list 0 of available tags and list 1 of
			// chosen ones.
			click(picker.linkLabel, 1, null); // Advanced
			List<JList> lists = all(picker.selectionPanel1, JList.class);
			lists.get(0).setSelectedValue("Make", false);
			picker.selectionPanel1.rightButton.doClick();
			lists.get(1).setSelectedValue("FileType", false);
			// A double-click in the chosen list at row 0; the picker is expected to be left with
			// Make alone.
			click(lists.get(1), 2, lists.get(1).indexToLocation(0));
			assertEquals("Make", picker.getValue());
			button(picker.selectionPanel1, "Reset").doClick();
			assertEquals("FileType", picker.getValue());
			lists.get(1).setSelectedValue("FileType", false);
			picker.selectionPanel1.leftButton.doClick();
			// Double-clicking an available tag appends it, so Make then ISO gives the two-level
			// value Make,ISO.
			for (String tag : new String[] { "Make", "ISO" }) {
				lists.get(0).setSelectedValue(tag, false);
				click(lists.get(0), 2, null);
			}
		});
		assertEquals("Make,ISO", picker.getValue());
		answer(OK);
		idle();
		// One tree level per tag, Make then ISO; plain.png lacks both, so it sits under "-" twice.
		assertEquals("Make,ISO[-[-[plain.png]], Canon[100[canon.jpg]], Nikon[800[nikon.jpg]]]", shape(root()));
	}

	@Test
	void anUnknownTagIsRefusedAndAnExifToolLineOffersItsTag() throws Exception {
		EventQueue.invokeLater(() -> new SetTagAction().actionPerformed(null));
		PickerPanel picker = shown(PickerPanel.class);
		EventQueue.invokeAndWait(() -> picker.jTextField1.setText("Make,NoSuchTag"));
		// The first OK is on the picker; the unknown tag raises a second dialog, whose message the
		// next answer returns.
		answer(OK);
		assertEquals("Unknown tag: NoSuchTag", answer(OK));
		idle();
		assertEquals("FileType", AppPrefs.getInstance().getTag());

		EventQueue.invokeAndWait(() -> ImageTree.selectNode(node("canon.jpg")));
		idle();
		JList list = ExifPane.getInstance().allList;
		int row = ExifPane.getInstance().allData.indexOf("Make: Canon");
		// A double-click on an EXIF line offers that line's tag in an option dialog, preselected,
		// and answering with it sets the tree tag.
		EventQueue.invokeLater(() -> click(list, 2, list.indexToLocation(row)));
		assertEquals("Make", shown(JOptionPane.class).getInitialSelectionValue());
		answer("Make");
		idle();
		assertEquals("Make[-[plain.png], Canon[canon.jpg], Nikon[nikon.jpg]]", shape(root()));
	}

	@Test
	void filtersKeepOnlyTheFilesThatPassResetClearsCancelKeeps() throws Exception {
		EventQueue.invokeLater(() -> new FilterAction().actionPerformed(null));
		MainFilterPanel main = shown(MainFilterPanel.class);
		EventQueue.invokeAndWait(() -> {
			addRow((FilterPanel) main.tabPane.getComponentAt(0), "Make", FilterCondition.IS, "Canon");
			// The Substance look and feel stores the tab close callback under this property;
			// calling onAreaClick on the "+" tab adds a new filter tab, as a click there would.
			TabCloseCallback tabs = (TabCloseCallback) main.tabPane.getClientProperty("substancelaf.tabbedpanecloseCallback");
			main.tabPane.setSelectedIndex(1); // "+"
			tabs.onAreaClick(main.tabPane, 1, null);
			FilterPanel second = (FilterPanel) main.tabPane.getComponentAt(1);
			all(second, JRadioButton.class).get(1).setSelected(true); // OR with previous filter
			addRow(second, "ISO", FilterCondition.JAVASCRIPT, "ISO > 400");
		});
		assertEquals("Filter 2", main.tabPane.getTitleAt(1));
		answer("OK");
		idle();
		// Canon passes the first tab, nikon.jpg passes the second through its ISO of 800, and
		// plain.png passes neither.
		assertEquals("FileType[JPEG[canon.jpg, nikon.jpg]]", shape(root()));
		ArrayList kept = BelvaBex.getFilters();
		assertEquals("[[Make Is Canon], [ISO Javascript Expression ISO > 400]]", kept.toString());

		EventQueue.invokeLater(() -> new FilterAction().actionPerformed(null));
		MainFilterPanel again = shown(MainFilterPanel.class);
		// Two filter tabs plus the "+" tab.
		assertEquals(3, again.tabPane.getTabCount());
		answer("Reset");
		idle();
		// Reset clears the filters in the dialog only; the Cancel below must keep the
		// application's filters.
		assertNull(again.getFilters());
		answer("Cancel");
		idle();
		assertEquals(kept, BelvaBex.getFilters());

		EventQueue.invokeLater(() -> new FilterAction().actionPerformed(null));
		shown(MainFilterPanel.class);
		answer("Reset");
		answer("OK");
		idle();
		assertNull(BelvaBex.getFilters());
		// Reset then OK removes all filters, so plain.png returns.
		assertEquals("FileType[JPEG[canon.jpg, nikon.jpg], PNG[plain.png]]", shape(root()));
	}

	@Test
	void customTagsAreAddedEditedDeletedKeptShownAndGroupTheTree() throws Exception {
		CustomTagManagerPanel mgr = openManager();
		// A value starting with "=" is evaluated as a script over the file's tags; this entry
		// applies where Make is not "-".
		addTag(() -> mgr.new AddAction().actionPerformed(null), "Brand", "=Make.toUpperCase()", FilterCondition.ISNT, "-");
		// A second entry of the same tag, for files whose Make is "-", added from the tag node's
		// popup.
		addTag(() -> popup(mgr, "Brand", "Add Filter"), "Brand", "none", FilterCondition.IS, "-");
		addTag(() -> mgr.new AddAction().actionPerformed(null), "Temp", "x", FilterCondition.CONTAINS, "");
		edit(mgr, "none", 1, "unknown");
		// Changing the custom tag name field moves the entry to a new tag, Gone.
		edit(mgr, "x", 0, "Gone"); // moved to a new custom tag, shown in the manager
		delete(mgr, "Gone");
		delete(mgr, "Temp");
		// Only the manager is still showing, so it is dialog 1; its OK applies the changes and
		// saves them to the preferences.
		answer(1, OK);
		idle();
		assertEquals("[Brand]", BelvaBex.customTags.keySet().toString());
		assertEquals(BelvaBex.customTags, AppPrefs.getInstance().getCustomTags());

		EventQueue.invokeAndWait(() -> ImageTree.selectNode(node("canon.jpg")));
		idle();
		List lines = ExifPane.getInstance().allData;
		int at = lines.indexOf("---- BelvaBex ----");
		assertEquals("Brand: CANON", lines.get(at + 1));
		// The elapsed time line follows the custom tags; its month and day words may be singular
		// or plural.
		assertTrue(((String) lines.get(at + 2)).matches("ElapsedTime: \\d+ years \\d+ months? \\d+ days?"));
		BelvaBex.setTags("Brand", true);
		idle();
		// Grouping by Brand puts plain.png under the literal value unknown.
		assertEquals("Brand[CANON[canon.jpg], NIKON[nikon.jpg], unknown[plain.png]]", shape(root()));
		// an edit in a manager that is then cancelled leaves the tag as it was
		CustomTagManagerPanel again = openManager();
		edit(again, "unknown", 1, "changed");
		answer(1, Integer.valueOf(JOptionPane.CANCEL_OPTION));
		idle();
		// The cancelled edit left Brand's entries, the expression and unknown, as they were.
		assertEquals("[=Make.toUpperCase(), unknown]", BelvaBex.customTags.get("Brand").toString());
	}

	@Test
	void aCustomTagIsExportedAndImportedBackExistingAndInvalidFilesRefused() throws Exception {
		File file = new File(HOME, "Brand.btag");
		file.delete();
		CustomTagManagerPanel mgr = openManager();
		addTag(() -> mgr.new AddAction().actionPerformed(null), "Brand", "b", FilterCondition.CONTAINS, "");
		EventQueue.invokeLater(() -> popup(mgr, "Brand", "Export"));
		choose(file);
		idle();
		// closing the overwrite question instead of answering it keeps the chooser and the file
		file.setLastModified(0);
		EventQueue.invokeLater(() -> popup(mgr, "Brand", "Export"));
		JFileChooser fc = shown(JFileChooser.class);
		EventQueue.invokeLater(() -> {
			fc.setSelectedFile(file);
			fc.approveSelection();
		});
		// The manager holds one option pane and the overwrite question is the second; closing its
		// window is different from pressing a button.
		Window ask = SwingUtilities.getWindowAncestor(shown(JOptionPane.class, 2).get(1));
		EventQueue.invokeAndWait(() -> ask.dispatchEvent(new WindowEvent(ask, WindowEvent.WINDOW_CLOSING)));
		idle();
		assertTrue(fc.isShowing());
		EventQueue.invokeAndWait(fc::cancelSelection);
		assertEquals(0, file.lastModified());
		EventQueue.invokeLater(() -> mgr.new ImportAction().actionPerformed(null));
		choose(file);
		// Importing a tag whose name already exists is refused.
		assertEquals("Delete existing tag before import.", answer(2, OK));
		delete(mgr, "Brand");
		EventQueue.invokeLater(() -> mgr.new ImportAction().actionPerformed(null));
		choose(file);
		EventQueue.invokeLater(() -> mgr.new ImportAction().actionPerformed(null));
		// A file that is not an exported tag is refused with Invalid file.
		choose(new File(PICTURES, "canon.jpg"));
		assertEquals("Invalid file.", answer(2, OK));
		answer(1, OK);
		idle();
		assertEquals("b", ((ArrayList) BelvaBex.customTags.get("Brand")).get(0).toString());
		file.delete();
	}

	@Test
	void filterConditionsMatchAllOrAnyAndOrBetweenTabsAndJavascript() throws Exception {
		// Each case is condition:value:expected, split on ":", and tried against Make=Canon and
		// ISO=800, as set in pass.
		String[] cases = { "CONTAINS:an:true", "CONTAINS:x:false", "DOESNT_CONTAIN:x:true", "DOESNT_CONTAIN:an:false",
				"IS:Canon:true", "IS:Can:false", "ISNT:Nikon:true", "ISNT:Canon:false", "STARTS_WITH:Ca:true",
				"STARTS_WITH:on:false", "ENDS_WITH:on:true", "ENDS_WITH:Ca:false",
				"JAVASCRIPT:Make.length == 5 && ISO > 400:true", "JAVASCRIPT:ISO < 400:false" };
		for (String c : cases) {
			String[] p = c.split(":");
			// A script filter names both tags, so both are defined for its expression.
			Filter f = new Filter(p[0].equals("JAVASCRIPT") ? "Make,ISO" : "Make", FilterCondition.valueOf(p[0]), p[1]);
			assertEquals(Boolean.valueOf(p[2]), pass(tab(true, false, f)), c);
		}
		Filter canon = new Filter("Make", FilterCondition.IS, "Canon");
		Filter nikon = new Filter("Make", FilterCondition.IS, "Nikon");
		Filter absent = new Filter("Lens", FilterCondition.IS, "-");
		// Match all needs Make to be both Canon and Nikon, which fails; match any passes on Canon.
		assertEquals(false, pass(tab(true, false, canon, nikon)));
		assertEquals(true, pass(tab(false, false, canon, nikon)));
		// Lens is not among the tags, so it compares as "-" and absent passes; AND with the
		// failing Nikon tab gives false, while OR, below, gives true.
		assertEquals(false, pass(tab(true, false, absent), tab(true, true, nikon)));
		assertEquals(true, pass(tab(true, false, absent), tab(true, false, nikon)));
		// With no filters the expression is the constant "true".
		assertEquals("true", BelvaBex.evaluateFilters(null, null, null));
	}

	@Test
	void customTagsAreEvaluatedAfterTheCustomTagsTheirFiltersRead() throws Exception {
		HashMap tags = new HashMap();
		tags.put("A", info("=B + '?'", new Filter("B", FilterCondition.ISNT, "-")));
		tags.put("B", info("=C + '!'", new Filter("C", FilterCondition.ISNT, "-")));
		tags.put("C", info("x", new Filter("Make", FilterCondition.CONTAINS, "")));
		AppPrefs.getInstance().setCustomTags(tags);
		// A reads B and B reads C through their filters, so the ranking must put C, then B, then
		// A, each after the tags it reads.
		assertEquals("[C, B, A]", BelvaBex.rankTags(new ArrayList(tags.keySet()), false).toString());
		List lines = ExifPane.buildTagList(list("Make: Canon"));
		// C is the literal x, B evaluates to x + '!' and A to x! + '?'; all three appear under the
		// BelvaBex header after the file's own lines.
		assertEquals("[Make: Canon, ---- BelvaBex ----, C: x, B: x!, A: x!?]", lines.toString());
	}

	static Boolean pass(ArrayList... tabs) {
		// evaluateFilters turns the tabs, tag names and values into an expression string, and
		// evaluateExpression turns that into a Boolean.
		return (Boolean) BelvaBex.evaluateExpression(BelvaBex.evaluateFilters(list(tabs), list("Make", "ISO"), list("Canon", "800")));
	}

	static ArrayList tab(boolean matchAll, boolean and, Filter... filters) {
		// Sets both flags on every filter in place, so reusing a Filter across calls changes it.
		for (Filter f : filters) {
			f.matchAll = matchAll;
			f.andWithPrevFilter = and;
		}
		return list(filters);
	}

	static ArrayList list(Object... items) {
		return new ArrayList(Arrays.asList(items));
	}

	static ArrayList info(String value, Filter filter) {
		// One custom tag entry: a value with a single tab holding a single match-all filter.
		return list(new CustomTagInfo(value, list(tab(true, false, filter))));
	}

	static CustomTagManagerPanel openManager() throws Exception {
		EventQueue.invokeLater(() -> new CustomTagManagerAction().actionPerformed(null));
		return shown(CustomTagManagerPanel.class);
	}

	/** runs an action that opens a CustomTagPanel, fills it in (a filter on Make) and answers OK */
	static void addTag(Runnable open, String name, String value, FilterCondition fc, String filterValue) throws Exception {
		EventQueue.invokeLater(open);
		CustomTagPanel panel = shown(CustomTagPanel.class);
		EventQueue.invokeAndWait(() -> {
			// Text field 0 is the tag name and 1 its value; the filter row is added on the panel's
			// first FilterPanel.
			all(panel, JTextField.class).get(0).setText(name);
			all(panel, JTextField.class).get(1).setText(value);
			addRow(find(panel, FilterPanel.class), "Make", fc, filterValue);
		});
		// The CustomTagPanel dialog is over the manager, so it is dialog 2.
		answer(2, OK);
	}

	/** Edit on a filter node: sets the custom tag (field 0) or its value (1) */
	static void edit(CustomTagManagerPanel mgr, String node, int field, String text) throws Exception {
		EventQueue.invokeLater(() -> popup(mgr, node, "Edit"));
		CustomTagPanel panel = shown(CustomTagPanel.class);
		EventQueue.invokeAndWait(() -> all(panel, JTextField.class).get(field).setText(text));
		answer(2, OK);
	}

	static void delete(CustomTagManagerPanel mgr, String node) throws Exception {
		EventQueue.invokeLater(() -> popup(mgr, node, "Delete"));
		// The delete confirmation is dialog 2 over the manager and is answered YES.
		answer(2, Integer.valueOf(JOptionPane.YES_OPTION));
	}

	/** the Custom Tag Manager's popup item on the node of that name */
	static void popup(CustomTagManagerPanel mgr, String name, String item) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) mgr.tree.getModel().getRoot();
		// Every node whose text matches gets the item clicked, not just the first; the popup is
		// built without being shown.
		for (java.util.Enumeration e = root.preorderEnumeration(); e.hasMoreElements();) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
			if (name.equals(n.getUserObject().toString())) {
				button(mgr.new NodePopup(n), item).doClick();
			}
		}
	}

	/** fills the entry line of a filter tab and presses Enter in its value field */
	static void addRow(FilterPanel panel, String tag, FilterCondition fc, String value) {
		List<JTextField> fields = all(panel, JTextField.class);
		fields.get(0).setText(tag);
		find(panel, JComboBox.class).setSelectedItem(fc);
		fields.get(1).setText(value);
		// Fires the field's action listeners, as Enter would, which adds the row.
		fields.get(1).postActionEvent();
	}

	static void click(Component c, int count, Point p) {
		p = p != null ? p : new Point(1, 1);
		// Dispatched straight to the component as a MOUSE_CLICKED with the given count, one pixel
		// inside p; with no point, (1, 1) gives (2, 2).
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, p.x + 1, p.y + 1, count, false, MouseEvent.BUTTON1));
	}

	/** answers the n-th showing option dialog (the newest when nested) and returns its message */
	static String answer(int n, Object value) throws Exception {
		// n counts showing dialogs oldest first, so n = 2 is a dialog opened over a first one;
		// setting the value makes an option dialog close.
		JOptionPane pane = shown(JOptionPane.class, n).get(n - 1);
		EventQueue.invokeAndWait(() -> pane.setValue(value));
		return String.valueOf(pane.getMessage());
	}

	/** approves the file chooser with this file */
	static void choose(File file) throws Exception {
		JFileChooser fc = shown(JFileChooser.class);
		EventQueue.invokeAndWait(() -> {
			fc.setSelectedFile(file);
			fc.approveSelection();
		});
	}

	static <T> T shown(Class<T> type) throws Exception {
		return shown(type, 1).get(0);
	}

	/** waits for n showing dialogs that hold a component of this type; those components, oldest dialog first */
	static <T> List<T> shown(Class<T> type, int n) throws Exception {
		// Sleeps 50 ms after each pass that finds too few, up to 400 passes, about 20 seconds;
		// once at least n are found, it returns every dialog found.
		for (int i = 0; i < 400; i++, Thread.sleep(50)) {
			List<T> found = new ArrayList<>();
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && find(w, type) != null) {
					found.add(find(w, type));
				}
			}
			if (found.size() >= n) {
				return found;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	static AbstractButton button(Component c, String text) {
		for (AbstractButton b : all(c, AbstractButton.class)) {
			// The first button in depth-first order with exactly this text, or null.
			if (text.equals(b.getText())) {
				return b;
			}
		}
		return null;
	}

	static <T> List<T> all(Component c, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Includes c itself, then its descendants depth first; a JMenu's items are not reached,
		// since they are not its children.
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		for (Component kid : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
			found.addAll(all(kid, type));
		}
		return found;
	}
}
