/*
 * Runnable that captures a status bar message's text, duration and persistence flag, and passes
 * them to displayMessage when run, so the call can be handed to another thread.
 */
package belvabex;

final class StatusBarMessage implements Runnable {

    private String message;
    private int duration;
    private boolean persistent;
    private StatusBar statusBar;

    StatusBarMessage(StatusBar statusBar, String message, int duration, boolean persistent) {
        this.statusBar = statusBar;
        this.message = message;
        this.duration = duration;
        this.persistent = persistent;
    }

    public final void run() {
        statusBar.displayMessage(message, duration, persistent);
    }
}
