/*
 * Mouse listener that forwards a double click to the selection panel's right button via doClick;
 * single clicks are ignored.
 */
package belvabex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class RightButtonDoubleClick extends MouseAdapter {

    private SelectionPanel panel;

    RightButtonDoubleClick(SelectionPanel panel) {
        super();
        this.panel = panel;
    }

    public final void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            panel.rightButton.doClick();
        }
    }
}
