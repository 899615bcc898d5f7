/*
 * Acts on the buttons of the filter dialog's option pane while the dialog is visible. Reset clears
 * the filter panel and keeps the dialog open. OK starts a TreeBuildWorker before closing, and any
 * other chosen value simply closes the dialog.
 */
package belvabex;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/** this class handles OK, Cancel and Reset buttons on filter dialog */
final class FilterDialogListener implements PropertyChangeListener {
	
	private JDialog dialog;
	private JOptionPane pane;
	final MainFilterPanel panel;
	
	/** constructor */
	FilterDialogListener(JDialog dialog, JOptionPane pane, MainFilterPanel filterPanel) {
		this.dialog = dialog;
		this.pane = pane;
		this.panel = filterPanel;
	}
	
	@Override
	public final void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();
		if (dialog.isVisible() && e.getSource() == pane && (prop.equals("value"))) {
			if (e.getNewValue() == JOptionPane.UNINITIALIZED_VALUE) {
				return;
			} else if (e.getNewValue().equals("Reset")) {
				panel.reset();
				// The pane fires only when its value changes, so setting it back lets Reset be
				// pressed again; the event this causes returns early above.
				pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
				return;
			} else if (e.getNewValue().equals("OK")) {
				new TreeBuildWorker(this, BelvaBex.mainFrame).start();
			}
			dialog.dispose();
		}
	}
}
