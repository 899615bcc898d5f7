package belvabex;

import java.io.IOException;

import javax.swing.JFrame;

final class ExifToolInitTask extends BackgroundTask2 {
	private String settingsPath;
	
	ExifToolInitTask(JFrame[] targets, String settingsPath) {
		super(false, targets);
		this.settingsPath = settingsPath;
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
		BelvaBex.loadSettings(settingsPath, false);		
	}
}
