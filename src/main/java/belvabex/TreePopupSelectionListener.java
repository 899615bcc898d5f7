/*
 * Mouse listener for a FixedPopupJTree that, on a popup trigger, selects the row nearest the
 * pointer unless that row is already selected. The popup then acts on the clicked row, and a
 * multi-selection that includes it is kept. Pressed, clicked and released events are all checked
 * because the platform decides which one is the popup trigger.
 */
package belvabex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

final class TreePopupSelectionListener extends MouseAdapter {
    private FixedPopupJTree tree;

    private TreePopupSelectionListener(FixedPopupJTree tree) {
        this.tree = tree;
    }

    @Override
    public final void mousePressed(MouseEvent event) {
        handlePopupTrigger(event);
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        handlePopupTrigger(event);
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
        handlePopupTrigger(event);
    }

    private void handlePopupTrigger(MouseEvent event) {
        // Nothing is changed while the tree has no selection at all, since getSelectionPaths then
        // returns null.
        if (event.isPopupTrigger() && tree.getSelectionPaths() != null) {
            TreePath treePath = tree.getClosestPathForLocation(event.getX(), event.getY());
            
            // An already selected row leaves a multi-selection intact, so the popup can act on all
            // selected rows.
            if (!tree.getSelectionModel().isPathSelected(treePath)) {
                 tree.getSelectionModel().setSelectionPath(treePath);
            }
        }
    }

    /**
     * Gives code in the package a way to create the listener, since the one-argument constructor
     * is private.
     */
    TreePopupSelectionListener(FixedPopupJTree tree, byte b) {
        this(tree);
    }
}
