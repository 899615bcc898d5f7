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
		return BelvaBex.buildTree();
	}

	@Override
	protected final void onSuccess(Object result) {
		if (((Boolean)result).booleanValue()) {
			JOptionPane.showMessageDialog(BelvaBex.mainFrame,
					"Options changed. Tree build stopped.");
		}
		AppPrefs.getInstance().setJs(listener.panel.getText());
		ImagePanel.getInstance().setImage(null);
		ThumbnailPanel.getInstance().setPainter((Painter) null);
		BelvaBex.treeItems.clear();
		BelvaBex.treeView.refresh();
		BelvaBex.treeView.expandAll();
	}
}
