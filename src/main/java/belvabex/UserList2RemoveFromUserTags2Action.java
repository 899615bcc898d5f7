/*
 * Context-menu action on the User 2 list: removes the tag names of the selected lines from
 * userTags2 and rebuilds both user lists, so those lines leave the tab.
 */
package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

//=================================================================================
@SuppressWarnings("serial")
class UserList2RemoveFromUserTags2Action extends AbstractAction {

    final UserList2PopupHandler handler;

    //=================================================================================
    UserList2RemoveFromUserTags2Action(UserList2PopupHandler handler, String name) {
        super(name);
        this.handler = handler;
    }

    //=================================================================================
    @Override
    public void actionPerformed(ActionEvent event) {

        // Names keep the colon, the stored form. The "-User" header has no colon and is skipped,
        // and remove ignores names that are not stored.
        for (String item : ExifPane.selectedTagNames(this.handler.pane.userList2, true))
        {
            this.handler.pane.userTags2.remove(item);
        }
        
        ExifPane.refreshUserLists(this.handler.pane, this.handler.pane.allData);
    }
}
