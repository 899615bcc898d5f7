/*
 * Loads ExifTool tag definitions and then tag values inside a background task, showing a first-run
 * or reload status message; on success it closes the progress display and loads the saved
 * settings.
 */
package belvabex;

import java.io.IOException;

import javax.swing.JFrame;

final class ExifToolInitTask extends BackgroundTask2 {
	private String tags;
	
	ExifToolInitTask(JFrame[] targets, String tags) {
		super(false, targets);
		this.tags = tags;
	}

	@Override
	protected final Object doInBackground() throws IOException {
		String msg = BelvaBex.firstRun ? "Initializing ExifTool" : "Loading ExifTool Tags";
		showStatus(msg);
		BelvaBex.loadTagDefinitions();
		BelvaBex.loadTagValues();
		return null;
	}

	@Override
	protected final void onSuccess(Object result) {
		BelvaBex.closeProgress();
		BelvaBex.loadSettings(tags, false);		
	}
}
