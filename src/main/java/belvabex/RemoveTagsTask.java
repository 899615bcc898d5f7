package belvabex;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

final class RemoveTagsTask extends BackgroundTask2 {
	private ArrayList tags;
	
	/** constructor */
	RemoveTagsTask(JFrame[] parents, ArrayList tags) {
		super(false, parents);
		this.tags = tags;
	}
	
	/** remove tags user selected */
	private Integer removeTags() throws Exception {
		showStatus("Removing Selected Tags...");			
		// first check to see that tags are not built-in
		for (String keyword : DBAction.metadataFieldNames) {
			if (tags.contains(keyword)) {
				tags.remove(keyword);
			}
		}
		// one placeholder per tag name
		StringBuilder tagquery = new StringBuilder();
		int size= tags.size();
		for (int count = 0; count < size; count++) {
			tagquery.append('?');
			if (count < (size - 1)) {
				tagquery.append(", ");
			}
		}
		// execute deletion of tags and associated data
		int rowsaffected = 0;
		
		BelvaBex.closeConnections();
		Statement stmt = null;
		Connection conn = BelvaBex.getConnection(); 
		if (conn != null) {				
			stmt = conn.createStatement(); 
			// Only data rows are deleted; the tag rows stay.
			String dosql = new StringBuilder("DELETE FROM DATA WHERE TAG_ID IN (SELECT TAG_ID FROM TAG ")
				.append("WHERE TAG_NAME IN (").append(tagquery).append("))").toString();
			PreparedStatement delete = conn.prepareStatement(dosql);
			int param = 1;
			for (String tag : (ArrayList<String>) tags) {
				delete.setString(param++, tag);
			}
			// This count is what onSuccess reports; it stays 0 if no connection was obtained.
			rowsaffected = delete.executeUpdate();
			stmt.execute("commit");
		}
		BelvaBex.refreshCatalog();						
		return rowsaffected;
	}

	/** executes in event dispatch thread if the task fails */
	@Override
	protected final void onError(Throwable th) {
		// Any message containing "not found", in any case, is reported as a missing index.
		if (th.getMessage() != null && th.getMessage().toLowerCase().contains("not found")) {
			AppUtils.showError(th, "Index not found.");
		} else {
			AppUtils.showError(th, null);
		}
	}

	/** executes in event dispatch thread after above method completes */
	@Override
	protected final void onSuccess(Object x) {
		Integer rowsaffected = (Integer) x;
		JOptionPane.showMessageDialog(BelvaBex.mainFrame,
				new StringBuilder("Done. Rows removed from index: ").append(rowsaffected).toString());
	}

	/** executes in background thread */ 
	@Override
	protected final Object doInBackground() throws Exception {
		return removeTags();
	}
}
