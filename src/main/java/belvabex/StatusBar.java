package belvabex;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * The status bar at the bottom of the main pane: one line of text, cleared after a while unless persistent.
 */
public final class StatusBar extends JPanel implements ActionListener {

    private static StatusBar instance;
    private JLabel label;
    private Timer clearTimer;

    private StatusBar() {
        super(new BorderLayout());
        setOpaque(false);
        // A single space, not an empty text, keeps the label at its normal height.
        label = new JLabel(" ");
        label.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
        add(label, BorderLayout.CENTER);
        // This is a one-shot timer. displayMessage sets its delay before every start.
        clearTimer = new Timer(0, this);
        clearTimer.setRepeats(false);
    }

    public static synchronized StatusBar getInstance() {
        if (instance == null) {
            instance = new StatusBar();
        }
        return instance;
    }

    /**
     * Shows a message from any thread; a non-persistent one with millis > 0 is cleared after millis ms.
     */
    public final void showMessage(String msg, int millis, boolean persistent) {
        // The label and the timer are touched only on the event thread, so the work goes through
        // invokeLater.
        EventQueue.invokeLater(new StatusBarMessage(this, msg, millis, persistent));
    }

    /**
     * Shows a message (event thread); it replaces the one shown and its pending clear.
     */
    public final void displayMessage(String msg, int millis, boolean persistent) {
        // Stopping first keeps an earlier message's timer from clearing this one early.
        clearTimer.stop();
        label.setText(msg == null || msg.length() == 0 ? " " : msg);
        if (!persistent && millis > 0) {
            clearTimer.setInitialDelay(millis);
            clearTimer.start();
        }
    }

    // the clear timer
    public final void actionPerformed(ActionEvent e) {
        label.setText(" ");
    }
}
