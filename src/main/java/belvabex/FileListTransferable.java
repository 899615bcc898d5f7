/*
 * Offers the files behind a list of image buttons to drag-and-drop or the clipboard. Each button's
 * record supplies a path and name that become a File. The same files are given as a Java file
 * list, as newline-separated absolute paths, or in the GNOME copied-files format.
 */
package belvabex;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

 // transfers the files behind a list of image buttons
final class FileListTransferable
implements Transferable
{
	/**
	 * Elements must be ImageButton instances; getTransferData casts each one.
	 */
	private List files;

	FileListTransferable(final List files)
	{
		super();
		this.files = files;
	}

	@Override
	public final DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] {DataFlavor.javaFileListFlavor, DataFlavor.stringFlavor,
		AppUtils.gnomeCopiedFiles};
	}

	@Override
	public final boolean isDataFlavorSupported(final DataFlavor flavor)
	{
		return DataFlavor.stringFlavor.equals(flavor)
		|| DataFlavor.javaFileListFlavor.equals(flavor) ||
		AppUtils.gnomeCopiedFiles.equals(flavor);
	}

	@Override
	public final Object getTransferData(final DataFlavor flavor)
	throws UnsupportedFlavorException
	{
		if (flavor.equals(DataFlavor.javaFileListFlavor))
		{
			// Built again on every call from the records' current path and name.
			final List list = new ArrayList();
			for (Object o : this.files)
			{
				final FileRecord r = ((ImageButton)o).getRecord();
				list.add(new File(r.path, r.name));
			}
			return list;
		}
		if (flavor.equals(DataFlavor.stringFlavor))
		{
			int i = 0;
			final StringBuilder buf = new StringBuilder();
			for (Object o : this.files)
			{
				final FileRecord r = ((ImageButton)o).getRecord();
				buf.append(new File(r.path, r.name).getAbsolutePath());

				// Separators go only between entries: with three files, after the first and the
				// second, with none trailing.
				if (++ i < this.files.size())
				{
					buf.append("\n");
				}
			}
			return buf.toString();
		}
		if (flavor.equals(AppUtils.gnomeCopiedFiles))
		{
			int i = 0;
			final StringBuilder buf = new StringBuilder();
			// The first line names the operation as copy; the remaining lines are file URIs, one
			// per line.
			buf.append("copy\n");
			for (Object o : this.files)
			{
				final FileRecord r = ((ImageButton)o).getRecord();
				buf.append(new File(r.path, r.name).toURI().toASCIIString());

				if (++ i < this.files.size())
				{
					buf.append("\n");
				}
			}
			// The URIs are in ASCII form, so the bytes do not depend on the default charset that
			// getBytes uses.
			return new ByteArrayInputStream(buf.toString().getBytes());
		}
		// Any other flavor is rejected, in line with isDataFlavorSupported.
		throw new UnsupportedFlavorException(flavor);
	}
}
