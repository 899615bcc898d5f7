/*
 * Starts a slide show from the current view. In the "Image" view it starts from the record shown
 * in the image panel. In the "Thumb" view it starts from the single selected thumbnail. In both
 * cases the record must first be found in the image tree, and if it is not, or another view is
 * showing, nothing happens.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;

class SlideShowAction extends AbstractAction {
    final StartupTask owner;

    SlideShowAction(StartupTask owner, String name) {
        super(name);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        if (MainPane.getInstance().getCurrentPanelName().equals("Image")) {
            DefaultMutableTreeNode imageNode;
            if ((imageNode = ImageTree.findNode(
                    ImagePanel.getInstance().getSelectedRecord())) != null) {
                ImageTree.getInstance().startSlideShow(imageNode,
                        ImagePanel.getInstance().getSelectedRecord(), null,
                        true);
            }

        } else {
            List selected;
            DefaultMutableTreeNode thumbNode;
            // Only a single selected thumbnail can start the slide show
            if (MainPane.getInstance().getCurrentPanelName().equals("Thumb") &&
                    (
                            selected = ThumbnailPanel.getInstance().getSelectedButtons())
                            .size() == 1 &&
                    (
                            thumbNode = ImageTree.findNode(((ImageButton) selected.get(0)).getRecord()))
                            != null) {
                ImageTree.getInstance().startSlideShow(thumbNode,
                        ((ImageButton) selected.get(0)).getRecord(), null, true);
            }

        }
    }
}
