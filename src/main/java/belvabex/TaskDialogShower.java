/*
 * Runs on the event thread to show a task's busy state as it starts. In the dialog form it builds
 * a modal, undecorated busy dialog over the task's first frame, with an optional Cancel button,
 * then blocks in setVisible until TaskFinisher disposes it. Otherwise, for interactive tasks, it
 * sets blocking and shows a BlockingGlassPane on each of the task's frames.
 */
package belvabex;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

import lorbefen.BlockingGlassPane;
import lorbefen.BusyDialogPanel2;

final class TaskDialogShower
implements Runnable
{
	private BackgroundTask2 owner;

	TaskDialogShower(final BackgroundTask2 owner)
	{
		super();
		this.owner = owner;
	}

	public final void run()
	{
		// The first frame becomes the dialog's owner and the point it is centred on.
		this.owner.owner = this.owner.frames[0];
		if (this.owner.useDialog)
		{
			if (this.owner.owner instanceof JFrame)
			{
				this.owner.busyDialog = new JDialog((JFrame)this.owner.owner, "", true);
			}
			else
			{
				this.owner.busyDialog = new JDialog((JDialog)this.owner.owner, "", true);
			}
			// The user cannot close the dialog; only TaskFinisher disposes it.
			this.owner.busyDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			this.owner.busyDialog.setUndecorated(true);
			this.owner.busyDialog.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
			this.owner.busyDialog.setLayout(new BorderLayout());
			final JPanel panel = new JPanel(new BorderLayout());
			// Kept on the task so that showStatus messages and TaskFinisher's stop reach this
			// panel.
			this.owner.busyPanel = new BusyDialogPanel2();
			panel.add((JPanel)this.owner.busyPanel, "Center");
			if (this.owner.cancellable)
			{
				final JPanel buttonPanel = new JPanel(new FlowLayout());
				this.owner.cancelButton = new JButton("Cancel");
				buttonPanel.add(this.owner.cancelButton);
				this.owner.cancelButton.addActionListener(new CancelButtonListener(this.owner));
				panel.add(buttonPanel, "South");
			}
			final Border margin = BorderFactory.createEmptyBorder(5, 5, 5, 5);
			panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(), margin));
			this.owner.busyDialog.add(panel, "Center");
			this.owner.busyDialog.pack();
			this.owner.busyDialog.setLocationRelativeTo(this.owner.owner);
			// Started before setVisible, because setVisible on a modal dialog does not return
			// until the dialog closes.
			this.owner.busyPanel.start();
			this.owner.busyDialog.setVisible(true);
		}
		else if (this.owner.interactive)
		{
			// Makes later non-dialog starters skip this step and makes TaskFinisher hide the
			// panes.
			BackgroundTask2.blocking = true;
			for (final JFrame jf : this.owner.frames)
			{
				// Any other glass pane is replaced so that the painter and visibility apply to a
				// BlockingGlassPane; the painter from setBusyPanel is reused.
				if (!(jf.getGlassPane() instanceof BlockingGlassPane))
				{
					jf.setGlassPane(new BlockingGlassPane());
				}
				((BlockingGlassPane)jf.getGlassPane()).setPainter(this.owner.glassPanePainter);
				((BlockingGlassPane)jf.getGlassPane()).setVisible(true);
			}
		}
	}
}
