/*
 * Delivers a worker thread's failure to its ThreadTask's onError on the event thread.
 */
package belvabex;

final class TaskErrorDispatcher
implements Runnable
{
	private TaskWorker worker;
	private Throwable error;

	TaskErrorDispatcher(final TaskWorker worker, final Throwable error)
	{
		super();
		this.worker = worker;
		this.error = error;
	}

	public final void run()
	{
		this.worker.task.onError(this.error);
	}
}
