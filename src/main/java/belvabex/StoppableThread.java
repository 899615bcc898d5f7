/*
 * Thread with a cooperative stop flag: signalStop sets it, and the thread's own code must poll
 * isStopRequested. Both methods are synchronized, so the change is visible across threads.
 */
package belvabex;

public class StoppableThread extends Thread {

    private boolean stopFlag;

    public StoppableThread() {
        super();
    }

    public final synchronized void signalStop() {
        stopFlag = true;
    }

    public final synchronized boolean isStopRequested() {
        return stopFlag;
    }
}
