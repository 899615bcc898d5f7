package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

//=================================================================================
@SuppressWarnings("serial")
class ExifPaneClosure3x3 extends AbstractAction {

    final UserList2PopupHandler handler;

    //=================================================================================
    ExifPaneClosure3x3(UserList2PopupHandler handler, String name) {
        super(name);
        this.handler = handler;
    }

    //=================================================================================
    @Override
    public void actionPerformed(ActionEvent event) {

        ExifPane exifPane = this.handler.pane;
        
        for (String item : ExifPane.access$200(this.handler.pane.userList2, true))
        {
            this.handler.pane.userTags2.remove(item);
        }
        
        ExifPane.access$500(this.handler.pane, this.handler.pane.allData);
    }
}
