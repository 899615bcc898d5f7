package belvabex;

import javax.swing.JFrame;

/** applies the Custom Tag Manager's tags to the program and saves them with the preferences */
final class CustomTagDialog extends BackgroundTask2 {

	private CustomTagManagerPanel panel;

	/** constructor */
	CustomTagDialog(JFrame[] frames, CustomTagManagerPanel panel) {
		super(frames);
		this.panel = panel;
	}

	/** the manager's tags become the program's; the preferences are written in the background */
	final void apply() {
		// Set on the calling thread before start(), so the program already uses the new tags
		// while, or even if, saving fails.
		BelvaBex.customTags = panel.getCustomTags();
		AppPrefs.getInstance().setCustomTags(panel.getCustomTags());
		start();
	}

	@Override
	protected final Object doInBackground() {
		AppPrefs.save(null);
		return null;
	}
}
