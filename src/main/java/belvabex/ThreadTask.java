/*
 * Unit of work for a BackgroundTask2 worker thread: execute runs on that thread, and onError
 * receives any failure on the event thread.
 */
package belvabex;

import java.util.concurrent.ExecutionException;

public abstract class ThreadTask
{
    public abstract void execute()
                     throws InterruptedException, ExecutionException;

    protected void onError(final Throwable e)
    {
        e.printStackTrace();
    }
}
