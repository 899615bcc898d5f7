/*
 * Edits custom tags in a tree whose root's children are tag names (String user objects) and whose
 * grandchildren are CustomTagInfo filters. The constructor builds a working copy of
 * BelvaBex.customTags, down to each list and each info, so changes stay in this panel until a
 * caller takes getCustomTags(). Each edit path (add, add filter, edit, delete, import) changes the
 * customTags map and the tree model together, keeping the same CustomTagInfo object in a list and
 * in its node. Export and import write and read a map from tag name to list by Java serialization,
 * and import accepts only allow-listed classes.
 */
package belvabex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class CustomTagManagerPanel extends JPanel {
	JTree tree;
	/**
	 * Working copy mapping each tag name to an ArrayList of CustomTagInfo, holding the same info
	 * objects the tree nodes hold.
	 */
	HashMap customTags;

	public CustomTagManagerPanel() {
		setLayout(new BorderLayout(0, 0));

		// clone custom tags
		customTags = (HashMap) BelvaBex.customTags.clone();
		// Only the tree shows infos sorted by value; the lists in customTags keep their stored
		// order.
		Hashtable sortedTree = new Hashtable();
		Iterator it = customTags.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			// The cloned list replaces the shared one. Putting a new value for an existing key is
			// not a structural change, so the key iterator stays valid.
			ArrayList list = (ArrayList) ((ArrayList) customTags.get(key)).clone();
			customTags.put(key, list);
			Object[] objects = new Object[list.size()];
			int counter = 0;
			Iterator it2 = list.iterator();
			while (it2.hasNext()) {
				CustomTagInfo info = (CustomTagInfo) it2.next();
				// a copy, so that an edit is only kept when the manager's OK keeps it
				info = new CustomTagInfo(info.value, info.filters);
				// The copy replaces the original in the list and is the same object handed to the
				// tree. Later remove() calls depend on this, since CustomTagInfo has no equals()
				// and list removal then matches by identity.
				list.set(counter, info);
				objects[counter++] = info;
			}
			Arrays.sort(objects);
			sortedTree.put(key, objects);
		}
		tree = new FixedPopupJTree(sortedTree);
		tree.addMouseListener(new TreePopupListener(this));

		// The preferred size is fixed at 400 by 200 whatever the tree holds, and the scroll pane
		// handles any overflow.
		JScrollPane scrollPane = new JScrollPane(tree) { 
			public Dimension getPreferredSize() { 
				return new Dimension(400, 200);
			}  
		};
		add(scrollPane, BorderLayout.CENTER);

		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		Action action = new AddAction();
		toolBar.add(action);
		action = new ImportAction();
		toolBar.add(action);
		add(toolBar, BorderLayout.NORTH);
	}

	/**
	 * Returns the working map itself, so the caller sees every edit made in this panel.
	 */
	public final HashMap getCustomTags() { return customTags; }

	/**
	 * Allow-list for deserialized class names: primitive arrays, plus classes or object arrays in
	 * java.lang, java.util and its subpackages, or belvabex. For example, "[Ljava.lang.String;"
	 * strips to java.lang.String and passes, while a name with no package fails.
	 */
	private static boolean isImportableClass(String name) {
		// Counts the leading '[' characters to get the array depth; "[[I" gives start 2.
		int start = 0;
		while (start < name.length() && name.charAt(start) == '[') start++;
		if (start > 0) {
			// A single character after the brackets is a primitive type code, as in "[[I" of
			// length 3.
			if (name.length() == start + 1) return true;  // array of primitives
			if (name.charAt(start) != 'L' || !name.endsWith(";")) return false;
			// Strips the 'L' and the ';' so the element class is checked like a plain name.
			name = name.substring(start + 1, name.length() - 1);
		}
		int dot = name.lastIndexOf('.');
		String pkg = dot < 0 ? "" : name.substring(0, dot);
		return pkg.equals("java.lang") || pkg.equals("java.util") 
				|| pkg.startsWith("java.util.") || pkg.equals("belvabex");
	}

	/**
	 * Edits a filter node, whose parent must be a tag node, through a prefilled CustomTagPanel. If
	 * the tag name is kept, the info is edited in place. If the name is another existing tag, a
	 * new info goes under that tag's node. If the name is new, its list is created and a node is
	 * added at the end of the root. A moved info leaves its old tag node and list behind, even
	 * when they are empty.
	 */
	final public void editNode(DefaultMutableTreeNode currentNode) {
		String originalCustomTag = (String) ((DefaultMutableTreeNode) 
				currentNode.getParent()).getUserObject();
		CustomTagInfo originalInfo = (CustomTagInfo) currentNode.getUserObject();

		CustomTagPanel panel = new CustomTagPanel(originalCustomTag, originalInfo.value);
		panel.setFilter(originalInfo.filters);
		int result = JOptionPane.showConfirmDialog(BelvaBex.mainFrame, panel, 
				"Custom Tag Filter", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

		if (result == JOptionPane.OK_OPTION) {
			if (customTags.containsKey(panel.getCustomTag())) {
				if (panel.getCustomTag().equals(originalCustomTag)) {
					// Changes the copy made in the constructor, not the info held in
					// BelvaBex.customTags.
					originalInfo.value = panel.getTagValue();
					originalInfo.filters = panel.getFilter();
					((DefaultTreeModel) tree.getModel()).nodeChanged(currentNode);
					
					return;  // same custom tag: update in place and return
				}
				// else custom tag is different - do the following:
				// 1- find original custom tag
				// 2- remove tag info from original tag
				// 3- remove currentNode from tree
				// 4- add new tag info to new custom tag
				// 5- add node to appropriate node in tree (search for custom tag)
				//
				// clear out original custom tag info...
				String customTag = (String) ((DefaultMutableTreeNode) 
							currentNode.getParent()).getUserObject();
				// This is the same object as the one in the list, so remove() finds it by
				// identity.
				CustomTagInfo info = (CustomTagInfo) currentNode.getUserObject();
				((ArrayList) customTags.get(customTag)).remove(info);

				((DefaultTreeModel) tree.getModel()).removeNodeFromParent(currentNode);
				CustomTagInfo addInfo = new CustomTagInfo(panel.getTagValue(), 
																						panel.getFilter());
				((ArrayList) customTags.get(panel.getCustomTag())).add(addInfo);
				// insert node in tree under the new custom tag
				Enumeration children = ((DefaultMutableTreeNode) 
						tree.getModel().getRoot()).children();
				// The tag node must exist here, since the map holds the key and each map key has a
				// root child.
				while (children.hasMoreElements()) {
					DefaultMutableTreeNode node = 
						(DefaultMutableTreeNode) children.nextElement();
					if (((String) node.getUserObject()).equals(panel.getCustomTag())) {
						((DefaultTreeModel) tree.getModel()).insertNodeInto(
								new DefaultMutableTreeNode(addInfo), node, 
								node.getChildCount());
						break;
					}
				}
			}
			else {
				// clear out original custom tag info...
				String customTag = (String) ((DefaultMutableTreeNode) 
						currentNode.getParent()).getUserObject();
				CustomTagInfo info = (CustomTagInfo) currentNode.getUserObject();
				((ArrayList) customTags.get(customTag)).remove(info);

				((DefaultTreeModel) tree.getModel()).removeNodeFromParent(currentNode);
				// A new tag gets a one-element list in the map and a tag node with one child,
				// appended after the existing tags rather than sorted.
				ArrayList arrayList = new ArrayList();
				arrayList.add(new CustomTagInfo(panel.getTagValue(), panel.getFilter()));
				customTags.put(panel.getCustomTag(), arrayList);
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(panel.getCustomTag());
				node.add(new DefaultMutableTreeNode(arrayList.get(0)));
				DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
				((DefaultTreeModel) tree.getModel()).insertNodeInto(node, root, root.getChildCount());
			}
		}
	}

	/**
	 * Adds a filter from an empty CustomTagPanel, under an existing tag if the name matches,
	 * otherwise under a new tag.
	 */
	class AddAction extends AbstractAction {
		public AddAction() {
			super("Add Custom Tag...");
			putValue(MNEMONIC_KEY, KeyEvent.VK_A);
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK));
			putValue(SMALL_ICON, AppUtils.loadIcon(this, "add.png", ""));
			putValue(SHORT_DESCRIPTION, "Add Custom Tag");
		}

		public void actionPerformed(ActionEvent e) {
			CustomTagPanel panel = new CustomTagPanel(null, null);
			int result = JOptionPane.showConfirmDialog(BelvaBex.mainFrame, panel, "Add Custom Tag", 
								JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

			if (result == JOptionPane.OK_OPTION) {
				if (customTags.containsKey(panel.getCustomTag())) {
					CustomTagInfo addInfo = new CustomTagInfo(panel.getTagValue(), 
																										panel.getFilter());
					((ArrayList) customTags.get(panel.getCustomTag())).add(addInfo);
					DefaultMutableTreeNode root = 
						(DefaultMutableTreeNode) tree.getModel().getRoot();
					DefaultMutableTreeNode node = null;
					Enumeration children = root.children();
					while (children.hasMoreElements()) {
						node = (DefaultMutableTreeNode) children.nextElement();
						String userObject = (String) node.getUserObject();
						if (userObject.equals(panel.getCustomTag())) {
							((DefaultTreeModel) tree.getModel()).insertNodeInto(new 
									DefaultMutableTreeNode(addInfo), node, 
									node.getChildCount());
							break;
						}
					}
				}
				else {  // else custom tag does not exist so add tag and filter info
					// Builds the subtree first; root.add alone sends no event, so
					// nodeStructureChanged(root) tells the tree that the root's children changed.
					CustomTagInfo addInfo = new CustomTagInfo(panel.getTagValue(), 
																										panel.getFilter());
					DefaultMutableTreeNode root = 
						(DefaultMutableTreeNode) tree.getModel().getRoot();
					DefaultMutableTreeNode node = new DefaultMutableTreeNode(panel.getCustomTag());
					root.add(node);
					node.add(new DefaultMutableTreeNode(addInfo));
					((DefaultTreeModel) tree.getModel()).nodeStructureChanged(root);
					ArrayList arrayList = new ArrayList();
					arrayList.add(addInfo);
					customTags.put(panel.getCustomTag(), arrayList);
				}
			}
		}
	}

	/**
	 * Merges tags from a file written by Export into the working copy and the tree.
	 */
	class ImportAction extends AbstractAction {
		public ImportAction() {
			super("Import Custom Tag...");
			putValue(MNEMONIC_KEY, KeyEvent.VK_I);
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.SHIFT_MASK | InputEvent.ALT_MASK));
			putValue(SMALL_ICON, AppUtils.loadIcon(this, "folder.png", ""));
			putValue(SHORT_DESCRIPTION, "Import Custom Tag");
		}

		public void actionPerformed(ActionEvent e) {
			File selectedFile = BelvaBex.showFileDialog(BelvaBex.toDirectory
                                      (AppPrefs.getInstance().getDefaultCustomTagDir()), false, null, 0);

			if (selectedFile != null) {
				BelvaBex.rememberFile(selectedFile);
				ObjectInputStream in = null;
				FileInputStream fin = null;
				try {
					in = new ObjectInputStream(fin = new FileInputStream(selectedFile)) {
						protected Class resolveClass(ObjectStreamClass desc) 
								throws IOException, ClassNotFoundException {
							if (!isImportableClass(desc.getName()))
								throw new InvalidClassException(desc.getName(), 
										"Unexpected class in custom tag file");
							return super.resolveClass(desc);
						}

						// Proxy classes are refused outright, whatever their interfaces.
						protected Class resolveProxyClass(String[] interfaces) 
								throws IOException, ClassNotFoundException {
							throw new InvalidClassException("Unexpected proxy in custom tag file");
						}
					};

					// Any other top-level type makes this cast throw ClassCastException, which the
					// same catch handles.
					HashMap customTag = (HashMap) in.readObject();
					Iterator it = customTag.keySet().iterator();
					while (it.hasNext()) {
						String key = (String) it.next();
						// Stops at the first name already present. Names handled before it stay
						// imported, and HashMap iteration order decides which those are.
						if (customTags.containsKey(key)) {
							JOptionPane.showMessageDialog(BelvaBex.mainFrame, 
									"Delete existing tag before import.", "Tag "+key+" Exists", 
									JOptionPane.ERROR_MESSAGE);
							break;
						}
						else {
							// The list that was read and its infos go in as they are, as the same
							// objects placed in the new nodes.
							customTags.put(key, customTag.get(key));
							// append tree
							DefaultMutableTreeNode root = 
								(DefaultMutableTreeNode) tree.getModel().getRoot();
							DefaultMutableTreeNode node = new DefaultMutableTreeNode(key);
							root.add(node);
							Iterator it2 = ((ArrayList) customTag.get(key)).iterator();
							while (it2.hasNext())
								node.add(new DefaultMutableTreeNode(
										(CustomTagInfo) it2.next()));
							((DefaultTreeModel) tree.getModel()).nodeStructureChanged(root);
						}
					}
				}
				catch (Exception ex) {
					AppUtils.showError(ex, "Invalid file.");
				}
				finally {
					// If the ObjectInputStream constructor throws, in stays null while fin is
					// open, so fin is closed separately.
					AppUtils.closeQuietly(in);  // close InputStream
					AppUtils.closeQuietly(fin);  // not a stream of objects: only the file was opened
				}
			}
		}
	}

	/**
	 * Builds the popup for one node: tag nodes get Add Filter and Export, filter nodes get Edit,
	 * and both get Delete.
	 */
	class NodePopup extends JPopupMenu {
		public NodePopup(final DefaultMutableTreeNode currentNode) {
			Action action;

			if (currentNode.getUserObject() instanceof String) {
				action = new AbstractAction("Add Filter") {
					public void actionPerformed(ActionEvent e) {
						String originalCustomTag = (String) currentNode.getUserObject();
						CustomTagPanel panel = new CustomTagPanel(originalCustomTag, null);
						int result = JOptionPane.showConfirmDialog(BelvaBex.mainFrame, panel, 
								"Add Custom Tag", JOptionPane.OK_CANCEL_OPTION, 
								JOptionPane.PLAIN_MESSAGE);
		
						if (result == JOptionPane.OK_OPTION) {
							// The new filter goes at the end of this tag's list and becomes this
							// node's last child.
							CustomTagInfo addInfo = new CustomTagInfo(panel.getTagValue(), 
																												panel.getFilter());
							((ArrayList) customTags.get(originalCustomTag)).add(addInfo);
							// insert node in appropriate location
							((DefaultTreeModel) tree.getModel()).insertNodeInto(new 
									DefaultMutableTreeNode(addInfo), currentNode, 
									currentNode.getChildCount());
						}
					}
				};
				add(action);

				// export this custom tag and its filters to a file
				action = new AbstractAction("Export") {
					public void actionPerformed(ActionEvent e) {
						String originalCustomTag = (String) currentNode.getUserObject();
						// Writes a one-entry map of tag name to its list, the shape ImportAction
						// reads. Because it holds the working copy, edits not yet applied are
						// saved too.
						ArrayList originalList = (ArrayList) customTags.get(originalCustomTag);
						HashMap map = new HashMap();
						map.put(originalCustomTag, originalList);

						File selectedFile = BelvaBex.showFileDialog(BelvaBex.toDirectory
								(AppPrefs.getInstance().getDefaultCustomTagDir()), true, 
								originalCustomTag, 0);

						if (selectedFile != null) {
							BelvaBex.rememberFile(selectedFile);
							ObjectOutputStream out = null;
							try {
								out = new ObjectOutputStream(
										new FileOutputStream(selectedFile));
								out.writeObject(map);
							}
							catch (IOException ex) {
								AppUtils.showError(ex, null);
								ex.printStackTrace();
							}
							finally {
								AppUtils.closeQuietly(out);  // close OutputStream
							}
						}
					}
				};
				add(action);
			}
			else {  // else only allow editing of filters
				action = new AbstractAction("Edit") {
					public void actionPerformed(ActionEvent e) {
						editNode(currentNode);
					}
				};
				add(action);
			}

			action = new AbstractAction("Delete") {
				public void actionPerformed(ActionEvent e) {
					String optionPhrase;
					Object userObject = currentNode.getUserObject();
					if (userObject instanceof String) optionPhrase = "custom tag?";
					else optionPhrase = "custom tag filter?";

					int result = JOptionPane.showConfirmDialog(BelvaBex.mainFrame, "Are you sure "+
							"you want to delete this "+optionPhrase, "Custom Tag Filter", 
							JOptionPane.YES_NO_OPTION);
					if (result == JOptionPane.YES_OPTION) {
						// A filter is removed from its parent tag's list by identity. Deleting a
						// tag removes its whole map entry, and its child nodes go with the node
						// below.
						if (userObject instanceof CustomTagInfo) {
							String key = (String) ((DefaultMutableTreeNode) 
									currentNode.getParent()).getUserObject();
							((ArrayList) customTags.get(key)).remove(userObject);
						}
						else {
							String key = (String) currentNode.getUserObject();
							customTags.remove(key);
						}
						((DefaultTreeModel) tree.getModel())
								.removeNodeFromParent(currentNode);
					}
				}
			};
			add(action);
		}
	}
}
