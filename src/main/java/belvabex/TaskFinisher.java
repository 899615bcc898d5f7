/*
 * Ends a task on the event thread after its background work. It releases the busy state so a
 * waiting starter can go on, closes the dialog, calls the task's callbacks, and hides the glass
 * panes once no started task remains.
 */
package belvabex;

import javax.swing.JFrame;

import lorbefen.BlockingGlassPane;

final class TaskFinisher
implements Runnable
{
	private BackgroundTask2 owner;
	private Throwable error;

	TaskFinisher(final BackgroundTask2 owner, final Throwable error)
	{
		super();
		this.owner = owner;
		this.error = error;
	}

	public final void run()
	{
		// Clearing busy and setting signalled under the class monitor, then calling notify, wakes
		// a starter waiting in TaskStarter for this task to end.
		synchronized (BackgroundTask2.class)
		{
			--BackgroundTask2.activeCount;
			if (this.owner.useDialog)
			{
				this.owner.cancelButton = null;
				this.owner.busyPanel.stop();
				this.owner.busyDialog.dispose();
			}
			BackgroundTask2.busy = false;
			BackgroundTask2.signalled = true;
			BackgroundTask2.class.notify();
		}
		try
		{
			// afterDone runs after either callback, and the finally block still handles the panes
			// if a callback throws.
			if (this.error != null)
			{
				this.owner.onError(this.error);
			}
			else
			{
				this.owner.onSuccess(this.owner.result);
			}
			this.owner.afterDone();
		}
		finally
		{
			// Checked after the callbacks, so a task started from onSuccess raises the count and
			// keeps the panes up.
			if (BackgroundTask2.activeCount == 0)
			{
				if (this.owner.interactive || BackgroundTask2.blocking)
				{
					BackgroundTask2.blocking = false;
					for (final JFrame jf : this.owner.frames)
					{
						if (!(jf.getGlassPane() instanceof BlockingGlassPane))
						{
							jf.setGlassPane(new BlockingGlassPane());
						}
						((BlockingGlassPane)jf.getGlassPane()).setPainter(this.owner.glassPanePainter);
						((BlockingGlassPane)jf.getGlassPane()).setVisible(false);
					}
				}
			}
		}
	}
}
