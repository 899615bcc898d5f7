/*
 * Background half of a task, run by the queue thread. It waits while another task is busy, posts
 * the dialog and glass-pane setup to the event thread, and runs doInBackground and any worker
 * threads. It then posts a TaskFinisher carrying the error, if one was thrown.
 */
package belvabex;

import java.awt.EventQueue;

final class TaskStarter
implements Runnable
{
	private BackgroundTask2 owner;

	TaskStarter(final BackgroundTask2 owner)
	{
		super();
		this.owner = owner;
	}

	public final void run()
	{
		// the whole task runs under the class lock; a busy predecessor is awaited first
		synchronized (BackgroundTask2.class)
		{
			if (BackgroundTask2.busy)
			{
				try
				{
					// signalled is reset before waiting, so only a TaskFinisher that runs after
					// this point ends the wait; the loop also covers spurious wakeups, and an
					// interrupt ends the wait silently.
					BackgroundTask2.signalled = false;
					while (!BackgroundTask2.signalled)
					{
						BackgroundTask2.class.wait();
					}
				}
				catch (InterruptedException ex) {}
			}
			//dispatch showDialog
			if ((this.owner.useDialog || !BackgroundTask2.blocking))
			{
				// Skipped for a non-dialog task while panes are still up from an earlier task.
				EventQueue.invokeLater(new TaskDialogShower(this.owner));
			}
			EventQueue.invokeLater(new TaskGlassPaneUpdater(this.owner));
			// Set once the UI updates are posted, not once they have run, so the work may begin
			// before the dialog shows.
			BackgroundTask2.busy = true;
			Throwable error = null;
			try
			{
				this.owner.result = this.owner.doInBackground();
			}
			catch (Throwable t)
			{
				// Any Throwable, including UserCancelException, becomes the error for onError;
				// clearing running also stops awaitCompletion from waiting for unstarted workers.
				error = t;
				this.owner.running = false;
				this.owner.failed = true;
			}
			finally
			{
				// Workers are joined even after a failure, before the finisher is posted.
				this.owner.awaitCompletion();
				EventQueue.invokeLater(new TaskFinisher(this.owner, error));
			}
		}
	}
}
