/*
 * Reapplies the task's glass-pane painter to all of its frames on the event thread; TaskStarter
 * posts it as each task begins.
 */
package belvabex;

final class TaskGlassPaneUpdater
implements Runnable
{
	private BackgroundTask2 owner;

	TaskGlassPaneUpdater(final BackgroundTask2 owner)
	{
		super();
		this.owner = owner;
	}

	public final void run()
	{
		this.owner.setBusyPanel(this.owner.glassPanePainter);
	}
}
