/*
 * Handles value changes from an option pane shown inside a dialog. "Clear Map" asks for
 * confirmation, empties the JavaScript map if the user agrees, and keeps the dialog open. "OK"
 * closes the dialog and starts a TreeRebuildTask, which later reads the script text from this
 * listener's panel. Any other value closes the dialog without further work.
 */
package belvabex;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

//Handle option pane events- Either User has clicked OK, or cleared javascript map
final class JavaScriptMapDialogListener implements PropertyChangeListener {
	private JDialog dialog;
	private JOptionPane optionPane;
	final JSPanel panel;

	JavaScriptMapDialogListener(JDialog dialog, JOptionPane optionPane, JSPanel panel) {
		this.dialog = dialog;
		this.optionPane = optionPane;
		this.panel = panel;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();

		if (dialog.isVisible() && e.getSource() == optionPane
				&& prop.equals(JOptionPane.VALUE_PROPERTY)) {

			// Resetting the value further down fires another change with UNINITIALIZED_VALUE, and
			// returning here ignores that echo.
			if (e.getNewValue() == JOptionPane.UNINITIALIZED_VALUE)
				return;

			if (e.getNewValue().equals("Clear Map")) {
				int confirm = JOptionPane
						.showConfirmDialog(BelvaBex.mainFrame, "There are "
								+ JSInterface.getMap().size()
								+ " entries in the map.\n"
								+ "Are you sure you want to clear the map?",
								"JavaScript Map",
								JOptionPane.YES_NO_OPTION);
				if (confirm == JOptionPane.YES_OPTION) {
					JSInterface.getMap().clear();
				}
				// The option pane only fires when its value changes, so resetting the value lets
				// "Clear Map" be pressed again.
				optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
				return;
			}
			if (e.getNewValue().equals("OK")) {
				dialog.dispose();
				TreeRebuildTask task = new TreeRebuildTask(this,
						BelvaBex.mainFrame);
				task.start();
			} else { // user closed dialog
				dialog.dispose();
			}
		}
	}
}
