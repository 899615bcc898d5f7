package belvabex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class BelvaBexClosure1x8 extends AbstractAction {
    final StartupTask owner;

    BelvaBexClosure1x8(StartupTask owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        ImagePanel.getInstance().reset();
    }
}
