/*
 * Exports the binary data of one tag: takes the tag name from the line, asks the user for a
 * destination file and passes both to a background export task.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

//=================================================================================
@SuppressWarnings("serial")
class ExifListExportDataAction extends AbstractAction {

    final String item;
    final ExifListMouseHandler handler;

    //=================================================================================
    ExifListExportDataAction(ExifListMouseHandler handler, String name, String item) {

        super(name);

        this.handler = handler;
        this.item = item;
    }

    //=================================================================================
    @Override
    public void actionPerformed(ActionEvent event) {
        
        // The line must contain a colon or substring throws, and "ISO: 200" gives "ISO".
        String tagName = this.item.substring(0, this.item.indexOf(':'));
        // This is null when the user cancels and is passed on unchanged.
        File file = this.handler.pane.promptSaveFile();

        ExifPane.exportBinaryTag(this.handler.pane, file, tagName);
    }
}
