package belvabex;

import javax.swing.tree.DefaultMutableTreeNode;

public class SN {
    public String name;
    public String dir;
    DefaultMutableTreeNode treeNode;

    public SN(DefaultMutableTreeNode node) {
        if (node.getUserObject() instanceof FileRecord) {
            FileRecord record = (FileRecord) node.getUserObject();
            this.name = record.name;
            this.dir = record.path;
        } else {
            this.name = (String) node.getUserObject();
        }

        this.treeNode = node;
    }

    public SN(String dir, String name) {
        this.dir = dir;
        this.name = name;
    }
}
