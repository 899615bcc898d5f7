/*
 * Action listener that calls SelectionPanel's static resetChosen for its panel on every action,
 * ignoring the event itself.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SelectionResetHandler implements ActionListener {

    private SelectionPanel panel;

    SelectionResetHandler(SelectionPanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
        SelectionPanel.resetChosen(panel);
    }
}
