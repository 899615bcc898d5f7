/*
 * Checks in the background whether the options changed, then on the event thread tells the user
 * when they did, copies the importer panel's filter and indexed-tag choices into the preferences,
 * saves them and starts the catalog build with those choices.
 */
package belvabex;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/** stops a running tree build, keeps the Catalog Importer's options and starts the import */
final class CatalogImportDialog extends BackgroundTask2 {

	private DBPanel panel;

	/** constructor */
	CatalogImportDialog(JFrame[] frames, DBPanel panel) {
		super(frames);
		this.panel = panel;
	}

	@Override
	protected final Object doInBackground() {
		return BelvaBex.optionsChanged();
	}

	@Override
	protected final void onSuccess(Object result) {
		// result is the Boolean returned by doInBackground; true shows the notice first.
		if ((Boolean) result) {
			JOptionPane.showMessageDialog(BelvaBex.mainFrame,
				"Options changed. Tree build stopped.");
		}
		AppPrefs prefs = AppPrefs.getInstance();
		prefs.setFilterDB(panel.isFilterDB());
		ArrayList indexed = panel.getIndexedTags();
		// null means the Advanced list was never opened, so the stored indexed tags stay
		// unchanged.
		if (indexed != null) {
			prefs.setIndexedTags(indexed);
		}
		AppPrefs.save(null);
		BelvaBex.beginUpdate();
		DBAction.buildCatalog(panel.isDeleteExisting(), prefs.isFilterDB(), false);
	}
}
