/*
 * File-chooser filter that always shows directories, so the user can still browse folders, and
 * otherwise shows only files whose names end with the given extension (a case-sensitive match);
 * the description labels the filter in the chooser.
 */
package belvabex;

import java.io.File;

import javax.swing.filechooser.FileFilter;

final class ExtensionFileFilter extends FileFilter {
	private String extension;
	private String description;
	
	ExtensionFileFilter(String extension, String description) {
		this.extension = extension;
		this.description = description;
	}

	@Override
	public final boolean accept(File file) {
		if (file.isDirectory() || file.getName().endsWith(extension))
			return true;
		return false;
	 }
	 
    @Override
	public final String getDescription() {
        return description;
    }	
}
