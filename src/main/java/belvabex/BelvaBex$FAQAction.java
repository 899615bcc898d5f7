package belvabex;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;

class BelvaBex$FAQAction extends AbstractAction {
    public BelvaBex$FAQAction() {
        super("FAQ");
    }

    public void actionPerformed(ActionEvent actionEvent) {
        try {
            BelvaBex.desktop.browse((
                    new URL("http://www.vendor.example/belvabex/newfaq.html"))
                    .toURI());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
