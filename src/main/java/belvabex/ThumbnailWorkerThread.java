/*
 * Worker that takes thumbnail buttons from the panel's shared queue and loads missing icons; once
 * a button is handled, it stops listening to viewport changes. In memory-check mode 0 it samples
 * heap use on every tenth item and switches the panel into low-memory mode above a threshold. The
 * loop ends when requestStop clears the flag or when take throws InterruptedException.
 */
package belvabex;

final class ThumbnailWorkerThread extends Thread {

    /**
     * Volatile, so a requestStop from another thread is seen by the loop. start sets it first so
     * that run does not exit at once.
     */
    private volatile boolean running;
    private ThumbnailPanel thumbnails;
    private int memoryCheckMode;

    public ThumbnailWorkerThread(ThumbnailPanel thumbnails, String name, int memoryCheckMode) {
        super(name);
        this.thumbnails = thumbnails;
        this.memoryCheckMode = memoryCheckMode;
    }

    @Override
    public final void start() {
        running = true;
        super.start();
    }

    public final void requestStop() {
        running = false;
    }

    public final void run() {
        ImageButton button;
        int counter = 0;
        while (running) {
            try {
                button = (ImageButton) thumbnails.thumbQueue.take();
                if (button.getIcon() == null) {
                    // In low-memory mode the load is skipped, but the change listener is still
                    // removed.
                    if (!thumbnails.lowMem) {
                        thumbnails.loadThumbnail(button);
                    }
                    thumbnails.scrollPane.getViewport().removeChangeListener(button);
                }
                //check for low memory state, only in mode 0
                if (memoryCheckMode != 0) {
                    continue;
                } else if (counter++ % 10 == 0) {
                    long total = Runtime.getRuntime().totalMemory();
                    long free = Runtime.getRuntime().freeMemory();
                    // The fraction of the maximum heap in use. For example, 900 MB total, 100 MB
                    // free and 1000 MB max gives 0.8, which is under the 0.83 trigger.
                    double used = (double) (total - free) / Runtime.getRuntime().maxMemory();
                    if (used > 0.83) {
                        //goto low memory mode
                        ThumbnailPanel.enterLowMemory(thumbnails);
                        StatusBar.getInstance().showMessage("Low Memory", 10000, false);
                    }
                }
            } catch (InterruptedException e) {
                // requestStop alone takes effect only after a blocked take returns; interruption
                // ends the loop directly.
                running = false;
            }
        }
    }
}
