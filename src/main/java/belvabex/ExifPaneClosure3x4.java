package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

//=================================================================================
@SuppressWarnings("serial")
class ExifPaneClosure3x4 extends AbstractAction {

    final UserList2PopupHandler handler;

    //=================================================================================
    ExifPaneClosure3x4(UserList2PopupHandler handler, String name) {

        super(name);

        this.handler = handler;
    }

    //=================================================================================
    @Override
    public void actionPerformed(ActionEvent event) {

        ExifPane exifPane = this.handler.pane;

        for (String item : ExifPane.access$200(this.handler.pane.userList2, true)) {
            if (!this.handler.pane.userTags.contains(item)) {
                this.handler.pane.userTags.add(item);
            }
        }

        ExifPane.access$500(this.handler.pane, this.handler.pane.allData);
    }
}
