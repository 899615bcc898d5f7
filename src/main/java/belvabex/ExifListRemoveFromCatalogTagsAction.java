/*
 * Removes the selected tag names from the Catalog Importer tag list kept in the preferences and,
 * if the user confirms, starts a background task that also deletes those tags from the current
 * catalog.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

//=================================================================================
@SuppressWarnings("serial")
class ExifListRemoveFromCatalogTagsAction extends AbstractAction {

    final ExifListMouseHandler handler;

    //=================================================================================
    ExifListRemoveFromCatalogTagsAction(ExifListMouseHandler handler, String name) {

        super(name);

        this.handler = handler;
    }

    //=================================================================================
    @Override
    public void actionPerformed(ActionEvent event) {

        // Names here have no trailing colon, unlike the names stored for the two user lists.
        ArrayList tags = ExifPane.selectedTagNames(this.handler.pane.allList, false);

        // This runs before the prompt, so the preference change stays even when the user answers
        // No.
        AppPrefs.getInstance().removeIndexedTags(tags);

        int choice = JOptionPane.showConfirmDialog(BelvaBex.mainFrame,
                "Selected tags have been removed from the Catalog Importer tag list.\nDo you also want to delete the selected tags from the current catalog?",
                "Selected Tags",
                JOptionPane.YES_NO_OPTION);

        if (choice == JOptionPane.YES_OPTION) {
            ExifTagRemovalTask task = new ExifTagRemovalTask(this, new JFrame[]{BelvaBex.mainFrame}, tags);
            task.start();
        }
    }
}
