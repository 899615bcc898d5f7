package belvabex;

import java.awt.EventQueue;

import javafx.application.Platform;

/** Builds the browser's JavaFX scene on the JavaFX thread. */
final class BrowserInitTask implements Runnable
{
    private Browser browser;
    /**
     * False until the first run, which only requeues this task; the next run builds the scene.
     */
    private boolean queued;

    BrowserInitTask(Browser browser)
    {
        this.browser = browser;
    }

    @Override
    public final void run()
    {
        // JavaFX deadlocks when its thread builds a scene while the event thread is still adding the JFXPanel
        // (both initialize the scene classes): build it once the event thread has done so
        if (!queued)
        {
            queued = true;
            EventQueue.invokeLater(() -> Platform.runLater(this));
            return;
        }
        Browser.initScene(browser);
    }
}
