/*
 * Shows a status message on the task's busy panel from the event thread. Messages are dropped
 * before the dialog's panel exists, and for glass-pane tasks, which have none.
 */
package belvabex;

final class TaskStatusUpdater
implements Runnable
{
	private BackgroundTask2 owner;
	private String message;

	TaskStatusUpdater(final BackgroundTask2 owner, final String message)
	{
		super();
		this.owner = owner;
		this.message = message;
	}

	public final void run()
	{
		if (this.owner.busyPanel != null)
		{
			this.owner.busyPanel.showMessage(this.message);
		}
	}
}
