/*
 * Runs BelvaBex.optionsChanged on a background thread. Once it succeeds, the given tags are
 * removed from the catalog on the event thread through ExifPane.removeTagsFromCatalog.
 */
package belvabex;

import java.util.ArrayList;

import javax.swing.JFrame;

final class ExifTagRemovalTask extends BackgroundTask2 {

	private ArrayList tags;
	private ExifListRemoveFromCatalogTagsAction owner;

	ExifTagRemovalTask(ExifListRemoveFromCatalogTagsAction owner, 
			JFrame[] lockFor, ArrayList tags) {
		super(lockFor);
		this.owner = owner;
		this.tags = tags;
	}
	
	@Override
	protected final Object doInBackground() {
		return BelvaBex.optionsChanged();
	}
	
	@Override
	protected final void onSuccess(Object result) {
		ExifPane.removeTagsFromCatalog(tags);
	}
}
