/*
 * Wraps a queued starter so that when it returns or throws, the next pending starter runs on the
 * same thread, or the queue is marked idle when none is left.
 */
package belvabex;

final class TaskQueueRunnable
implements Runnable
{
	private TaskQueue queue;
	private Runnable delegate;

	TaskQueueRunnable(final TaskQueue queue, final Runnable delegate)
	{
		super();
		this.queue = queue;
		this.delegate = delegate;
	}

	public final void run()
	{
		try
		{
			this.delegate.run();
		}
		finally
		{
			// The next task is taken under the lock but run outside it, so start() can still add
			// tasks in the meantime.
			Runnable task = null;
			synchronized (this.queue.lock)
			{
				if (this.queue.pending.size() > 0)
				{
					task = (Runnable)this.queue.pending.remove(0);
				}
			}
			if (task != null)
			{
				this.queue.dispatch(task, Thread.currentThread());
			}
			else
			{
				synchronized (this.queue.lock)
				{
					this.queue.running = false;
				}
			}
		}
	}
}
