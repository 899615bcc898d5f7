/*
 * Holds a script entry's name and directory, taken from a tree node's user object or given
 * directly.
 */
package belvabex;

import javax.swing.tree.DefaultMutableTreeNode;

public class ScriptNode {
    public String name;
    public String dir;
    DefaultMutableTreeNode treeNode;

    public ScriptNode(DefaultMutableTreeNode node) {
        // A FileRecord supplies name and path; any other user object is cast to String and used as
        // the name, leaving dir null, so a non-String object throws ClassCastException.
        if (node.getUserObject() instanceof FileRecord) {
            FileRecord record = (FileRecord) node.getUserObject();
            this.name = record.name;
            this.dir = record.path;
        } else {
            this.name = (String) node.getUserObject();
        }

        this.treeNode = node;
    }

    public ScriptNode(String dir, String name) {
        this.dir = dir;
        this.name = name;
    }
}
