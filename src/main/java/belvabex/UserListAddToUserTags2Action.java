/*
 * Context-menu action on the User 1 list: adds the tag names of the selected lines to the User 2
 * tag list and rebuilds both user lists, so the lines also show in User 2.
 */
package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

//=================================================================================
@SuppressWarnings("serial")
class UserListAddToUserTags2Action extends AbstractAction {

    final UserListPopupHandler handler;

    //=================================================================================
    UserListAddToUserTags2Action(UserListPopupHandler handler, String name) {

        super(name);

        this.handler = handler;
    }

    //=================================================================================
    @Override
    public void actionPerformed(ActionEvent event)
    {
        // The "-User" header has no colon and contributes no name, and the contains check stops a
        // name from being stored twice.
        for (String item : ExifPane.selectedTagNames(this.handler.pane.userList, true))
        {
            if (!this.handler.pane.userTags2.contains(item)) {
                this.handler.pane.userTags2.add(item);
            }
        }

        ExifPane.refreshUserLists(this.handler.pane, this.handler.pane.allData);
    }
}
