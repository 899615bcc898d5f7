/*
 * Runs after the JavaScript map dialog is confirmed with OK. It checks in the background whether
 * options changed, and on success reports a stopped tree build if they did. It then saves the
 * panel's script text to preferences and clears the displayed image, the thumbnail painter and the
 * thumbnail cache. Finally it resets and reloads the event hub, fires onLoadSettings, and
 * refreshes the views.
 */
package belvabex;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

final class TreeRebuildTask extends BackgroundTask2 {
	private JavaScriptMapDialogListener listener;
	
	TreeRebuildTask(JavaScriptMapDialogListener listener,
			JFrame... targets) {
		super(targets);
		this.listener = listener;
	}

	@Override
	protected final Object doInBackground() {
		return BelvaBex.optionsChanged();
	}

	@Override
	protected final void onSuccess(Object result) {
		if (((Boolean)result).booleanValue()) {
			JOptionPane.showMessageDialog(BelvaBex.mainFrame,
					"Options changed. Tree build stopped.");
		}
		AppPrefs.getInstance().setJs(listener.panel.getText());
		ImagePanel.getInstance().showImage(null, false, false, null, true);
		ThumbnailPanel.getInstance().setPainter((Painter) null);
		BelvaBex.thumbnails.clear();
		BelvaBex.eventHub.reset();
		BelvaBex.eventHub.reload();
		BelvaBex.eventHub.fireEvent("onLoadSettings");
		BelvaBex.refreshViews();
	}
}
