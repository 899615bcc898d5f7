/*
 * Runs task starters one after another on one background thread at a time. The lock guards running
 * and pending. When the queue is idle, BackgroundTask2.start sets running and dispatches with no
 * caller; each finished runnable then dispatches the next pending one on its own thread.
 */
package belvabex;

import java.util.ArrayList;

public final class TaskQueue
{
    final Object lock;
    boolean running;
    ArrayList pending;

    public TaskQueue()
    {
        super();
        this.lock = new Object();
        this.pending = new ArrayList();
    }

    /**
     * With no caller, a new thread is started. Given the current thread, the task runs inline on
     * it, so a chain of pending tasks stays on one thread.
     */
    final void dispatch(final Runnable task, Thread caller)
    {
        final Runnable delegate = new TaskQueueRunnable(this, task);
        if (caller == null)
        {
            caller = new Thread(delegate);
            caller.start();
        }
        else
        {
            delegate.run();
        }
    }
}
