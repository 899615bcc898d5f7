/*
 * An action that resets the shared image panel instance when triggered.
 */
package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ZoomResetAction extends AbstractAction {
    final StartupTask owner;

    ZoomResetAction(StartupTask owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        ImagePanel.getInstance().reset();
    }
}
