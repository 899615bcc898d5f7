/*
 * Mouse listener for a picker panel. A click toggles its advanced view, and hovering switches the
 * cursor to a hand on entry and back to the default on exit; each action goes through a static
 * helper on PickerPanel.
 */
package belvabex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PickerMouseHandler extends MouseAdapter {

    private PickerPanel panel;

    PickerMouseHandler(PickerPanel pickerPanel) {
        this.panel = pickerPanel;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        PickerPanel.toggleAdvanced(panel);
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
        PickerPanel.showHandCursor(panel);
    }

    @Override
    public final void mouseExited(MouseEvent e) {
        PickerPanel.showDefaultCursor(panel);
    }
}
