/*
 * Context-menu action on the ExifTool list: copies the tag names of the selected lines into the
 * pane's User 1 tag list, then rebuilds both user lists from the pane's stored full tag data.
 */
package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

//=================================================================================
@SuppressWarnings("serial")
class ExifListAddToUserTags1Action extends AbstractAction {

    final ExifListMouseHandler handler;

//=================================================================================
    ExifListAddToUserTags1Action(ExifListMouseHandler handler, String name) {

        super(name);

        this.handler = handler;
    }

//=================================================================================
    @Override
    public void actionPerformed(ActionEvent event) {

        // Names keep their trailing colon, e.g. "ISO:", which is the form refreshUserLists
        // matches, and the contains check stops a name from being added twice.
        for (String item : ExifPane.selectedTagNames(this.handler.pane.allList, true)) {
            if (!this.handler.pane.userTags.contains(item)) {
                this.handler.pane.userTags.add(item);
            }
        }

        ExifPane.refreshUserLists(this.handler.pane, this.handler.pane.allData);
    }
}
