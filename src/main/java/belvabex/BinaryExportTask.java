package belvabex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/** this class is a background worker for export of binary EXIF tags to
 * external file.
 */
final class BinaryExportTask extends BackgroundTask2 {

	private ExifPane pane;
	private String tagName;
	private File outputFile;

	/** constructor */
	BinaryExportTask(ExifPane pane, JFrame[] lockFor, String tagName, File outputFile) {
		super(lockFor);
		this.pane = pane;
		this.tagName = tagName;
		this.outputFile = outputFile;
	}

	/** executes in background thread */
	@Override
	protected final Object doInBackground() throws IOException {
		File sourceFile = new File(pane.lastLoadedTag.path, pane.lastLoadedTag.name);
		String command[] = BelvaBex.exiftoolCommand("-b", "-" + tagName,
			sourceFile.getAbsolutePath());
		// Null environment and directory mean ExifTool inherits this process's environment and
		// working directory.
		Process proc = Runtime.getRuntime().exec(command, null, null);
		AppUtils.logProcess(proc);							
	    InputStream istream = proc.getInputStream();
	    FileOutputStream ostream = null;
	    try {
		    ostream = new FileOutputStream(outputFile);
		    int bytesRead;
		    byte[] buffer = new byte[2048];  
		    // read returns -1 only at end of stream, so this copies every byte ExifTool writes
		    // with -b until it closes its output.
		    while ((bytesRead = istream.read(buffer)) >= 0) {  			    
		    	ostream.write(buffer, 0, bytesRead);
			} 					
	    } catch (IOException e) {
	    	// Failing to create or write the output file reports false, and onSuccess then shows
	    	// the error dialog instead of throwing.
	    	return false;
	    } finally { 
			istream.close();
			AppUtils.closeQuietly(ostream);
	    }
		return true;
	}
	
	/** executes in event dispatch thread after above method completes */
	@Override
	protected final void onSuccess(Object result) {
		// Result is the Boolean returned by doInBackground.
		if (!((Boolean) result)) {
			// there was a problem reading source file or writing destination file
			JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Error exporting binary file.", "Error", JOptionPane.ERROR_MESSAGE);
		} else {
			// success
			JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Tag data exported.");
		}
	}
}
