package belvabex;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class BelvaBex$RestoreAction extends AbstractAction {
    public BelvaBex$RestoreAction() {
        super("Restore");
    }

    public void actionPerformed(ActionEvent actionEvent) {
        int state = BelvaBex.mainFrame.getExtendedState() & -7;
        BelvaBex.mainFrame.setExtendedState(state);
        Rectangle maximizedBounds = BelvaBex.mainFrame.getMaximizedBounds();
        BelvaBex.mainFrame.setBounds(maximizedBounds.x + 60, maximizedBounds.y + 40,
                maximizedBounds.width - 120, maximizedBounds.height - 120);
    }
}
