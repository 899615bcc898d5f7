/*
 * Action listener that passes each action event, together with the panel it was built for, to
 * SelectionPanel's static moveSelected.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SelectionActionHandler implements ActionListener {

    private SelectionPanel panel;

    SelectionActionHandler(SelectionPanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
        SelectionPanel.moveSelected(panel, e);
    }
}
