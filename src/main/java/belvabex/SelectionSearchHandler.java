/*
 * Action listener that forwards each action event, with its panel, to SelectionPanel's static
 * searchAvailable.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SelectionSearchHandler implements ActionListener {

    private SelectionPanel panel;

    SelectionSearchHandler(SelectionPanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
        SelectionPanel.searchAvailable(panel, e);
    }
}
