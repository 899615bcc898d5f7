/*
 * Runs one ThreadTask on a worker thread of a BackgroundTask2 and chains thread starts. On entry
 * it may start the next listed thread while fewer than maxThreads have started; on exit it starts
 * the next one if the run has not failed. The counters and the thread list are read under the
 * owner's threadLock.
 */
package belvabex;

import java.awt.EventQueue;

final class TaskWorker
implements Runnable
{
    final ThreadTask task;
    private BackgroundTask2 owner;

    TaskWorker(final BackgroundTask2 owner, final ThreadTask task)
    {
        super();
        this.owner = owner;
        this.task = task;
    }

    public final void run()
    {
        try
        {
            synchronized (this.owner.threadLock)
            {
                // The entry rule never pushes startedCount past maxThreads; with maxThreads left
                // at 0 nothing starts here, and each thread starts its successor only when it
                // exits.
                if (this.owner.startedCount < this.owner.maxThreads && this.owner.startedCount < this.owner.threads.size())
                {
                    ((Thread)this.owner.threads.get(this.owner.startedCount)).start();
                    ++this.owner.startedCount;
                }
                // notifyAll wakes awaitCompletion, which waits until every thread has started.
                this.owner.threadLock.notifyAll();
            }
            this.task.execute();
        }
        catch (Throwable ex) {
            // A failure clears running so no further threads start and awaitCompletion stops
            // waiting; the error goes to the ThreadTask's onError, not to the BackgroundTask2's.
            synchronized (this.owner.threadLock)
            {
                this.owner.running = false;
                this.owner.threadLock.notifyAll();
            }
            EventQueue.invokeLater(new TaskErrorDispatcher(this, ex));
        }
        finally
        {
            synchronized (this.owner.threadLock)
            {
                // After a failure the remaining threads never start, and joining them returns at
                // once.
                if ((this.owner.running) && this.owner.startedCount < this.owner.threads.size())
                {
                    ((Thread)this.owner.threads.get(this.owner.startedCount)).start();
                    ++this.owner.startedCount;
                }
            }
        }
    }
}
