package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SelectionDetailHandler implements ActionListener {

    private SelectionPanel panel;

    SelectionDetailHandler(SelectionPanel panel) {
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
        SelectionPanel.access$100(panel, e);
    }
}
