package belvabex;

import java.util.ArrayList;

import javax.swing.JFrame;

final class ExifTagRemovalTask extends BackgroundTask2 {

	private ArrayList tags;
	private ExifPaneClosure1x5 owner;

	ExifTagRemovalTask(ExifPaneClosure1x5 owner, 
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
		ExifPane.access$700(tags);
	}
}
