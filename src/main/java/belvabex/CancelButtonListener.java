/*
 * Handles the busy dialog's Cancel button: it flags the owning task as cancelled, disables the
 * button so it can fire only once, then calls the static cancel hook.
 */
package belvabex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelButtonListener
implements ActionListener
{
	private BackgroundTask2 owner;

	CancelButtonListener(BackgroundTask2 owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(final ActionEvent evt)
	{
		this.owner.cancelled  = true;
		this.owner.cancelButton.setEnabled(false);
		BackgroundTask2.onCancelPressed();
	}
}
