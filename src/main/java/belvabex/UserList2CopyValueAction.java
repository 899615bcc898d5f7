/*
 * Copies the value part of one User 2 list line to the system clipboard, where the line is fixed
 * when the popup menu builds the action.
 */
package belvabex;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

//=================================================================================
@SuppressWarnings("serial")
class UserList2CopyValueAction extends AbstractAction {

    final String item;
    final UserList2PopupHandler handler;

    //=================================================================================
    UserList2CopyValueAction(UserList2PopupHandler handler, String name, String item) {

        super(name);

        this.handler = handler;
        this.item = item;
    }

    //=================================================================================
    @Override
    public void actionPerformed(ActionEvent event) {

        // Skips the colon and the space after it, so "ISO: 200" gives "200".
        StringSelection contents = new StringSelection(this.item.substring(this.item.indexOf(':') + 2));
        // The selection object also acts as clipboard owner.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, contents);
    }
}
