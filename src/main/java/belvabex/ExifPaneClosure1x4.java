package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

//=================================================================================
@SuppressWarnings("serial")
class ExifPaneClosure1x4 extends AbstractAction {

    final ExifListMouseHandler handler;

    //=================================================================================
    ExifPaneClosure1x4(ExifListMouseHandler handler, String name) {
        super(name);
        this.handler = handler;
    }

    //=================================================================================
    @Override
    public void actionPerformed(ActionEvent event) {

        ExifPane exifPane = this.handler.pane;

        for (String item : ExifPane.access$200(this.handler.pane.allList, true)) {
            if (!this.handler.pane.userTags2.contains(item)) {
                this.handler.pane.userTags2.add(item);
            }
        }

        ExifPane.access$500(this.handler.pane, this.handler.pane.allData);
    }
}
