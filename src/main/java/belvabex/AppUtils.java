package belvabex;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.datatransfer.DataFlavor;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/** utility methods shared by the whole program: icons, errors, strings, processes, images */
public final class AppUtils {

	/** the flavor Gnome's file manager pastes files from */
	public static DataFlavor gnomeCopiedFiles;

	static {
		try {
			// only a missing representation class lands in the catch below; gnomeCopiedFiles then
			// stays null, so code that reads it must allow for null.
			gnomeCopiedFiles = new DataFlavor("x-special/gnome-copied-files;class=java.io.InputStream");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	private AppUtils() {
	}

	/** loads an icon from the program's resources; a missing one gives an empty icon */
	public static ImageIcon loadIcon(Object owner, String name, String dir) {
		// the path is resolved against BelvaBex's package unless it starts with "/"; a name not
		// found gives an empty icon, not an exception.
		URL url = BelvaBex.class.getResource(dir + name);
		return url == null ? new ImageIcon() : new ImageIcon(url);
	}

	/** shows an error message over the main window */
	public static void showError(Throwable t, String msg) {
		// with no msg the throwable's message is used; String.valueOf shows a null message as the
		// text "null".
		final String text = msg != null ? msg : String.valueOf(t.getMessage());
		Runnable r = new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(BelvaBex.mainFrame, text, "Error", JOptionPane.ERROR_MESSAGE);
			}
		};
		// Swing dialogs belong on the event thread: there the modal dialog blocks until closed,
		// elsewhere it is queued and this returns at once.
		if (EventQueue.isDispatchThread()) {
			r.run();
		} else {
			EventQueue.invokeLater(r);
		}
	}

	/**
	 * null is accepted, and a failing close is ignored.
	 */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/** splits at the separator; the parts are trimmed and empty parts dropped */
	public static String[] split(String s, char c) {
		ArrayList parts = new ArrayList();
		if (s != null) {
			int start = 0;
			int end;
			// "<=" lets the text after the last separator be read too; e.g. split(" a, ,b,", ',')
			// gives ["a", "b"], and null gives an empty array.
			while (start <= s.length()) {
				if ((end = s.indexOf(c, start)) == -1) {
					end = s.length();
				}
				String part = s.substring(start, end).trim();
				if (part.length() > 0) {
					parts.add(part);
				}
				start = end + 1;
			}
		}
		// a zero-length template makes toArray allocate a new array, so the shared EMPTY_STRINGS
		// is never written to.
		return (String[]) parts.toArray(BelvaBex.EMPTY_STRINGS);
	}

	/**
	 * matching ignores case; a null s never matches.
	 */
	public static boolean contains(String[] array, String s) {
		if (s != null) {
			for (String item : array) {
				if (s.equalsIgnoreCase(item)) {
					return true;
				}
			}
		}
		return false;
	}

	/** the tags of a file as "Tag: value" lines; an .xz file's lines come from the cache its extraction wrote */
	public static List readExifData(File file) throws IOException {
		// the cache name comes only from the hash of the file's name, not its folder; a negative
		// hash gives a name like "EXF-123.TMP".
		File cached = new File(BelvaBex.appDataDir + "temp", "EXF" + file.getName().hashCode() + ".TMP");
		if (file.getName().endsWith(".xz") && cached.exists()) {
			// readLines closes this stream in its finally block.
			return readLines(new java.io.FileInputStream(cached));
		}
		return readExifLines(file);
	}

	public static List readExifLines(File file) throws IOException {
		// ExifTool's doubled -s prints "TagName: value" lines without column padding; the exit
		// code is dropped.
		return runExifTool("-s", "-s", file.getAbsolutePath()).output;
	}

	/** reads an embedded image (e.g. PreviewImage) through ExifTool and turns it upright */
	public static BufferedImage readEmbeddedImage(File file, String orientation, String tag) throws IOException {
		// -b makes ExifTool write the tag's raw bytes to its standard output.
		Process p = Runtime.getRuntime().exec(BelvaBex.exiftoolCommand("-b", "-" + tag, file.getAbsolutePath()));
		logProcess(p);
		// the output is read to the end before waiting, since a process blocks once its output
		// pipe is full; ImageIO.read gives null when no reader knows the bytes, and orient passes
		// null on.
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(readAll(p.getInputStream())));
		waitFor(p);
		return orient(image, orientation);
	}

	/** reads the image file itself and turns it upright */
	public static BufferedImage readImageFile(File file, String orientation) throws IOException {
		return orient(ImageIO.read(file), orientation);
	}

	private static BufferedImage orient(BufferedImage image, String orientation) {
		// the match is case-sensitive and expects the degrees as the second word, e.g. "Rotate 90
		// CW" turns the image by 90 degrees; a second word that is not a number throws
		// NumberFormatException.
		if (image != null && orientation != null && orientation.indexOf("Rotate") != -1) {
			String[] parts = split(orientation, ' ');
			image = rotateImage(image, Math.toRadians(Integer.parseInt(parts[1])));
		}
		return image;
	}

	/** rotates an image clockwise by the angle, growing the canvas to hold it */
	public static BufferedImage rotateImage(BufferedImage image, double angle) {
		// the absolute values give the bounding box of the turned image: 400x300 turned by 90
		// degrees gives 300x400, as cos is about 6e-17 there and rounds away.
		double sin = Math.abs(Math.sin(angle));
		double cos = Math.abs(Math.cos(angle));
		int w = image.getWidth();
		int h = image.getHeight();
		int nw = (int) Math.round(w * cos + h * sin);
		int nh = (int) Math.round(h * cos + w * sin);
		// an RGB canvas drops alpha, and at angles that are not multiples of 90 the corners it
		// leaves uncovered stay black.
		BufferedImage result = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = result.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		AffineTransform at = new AffineTransform();
		// the steps apply to the image in reverse order: its centre goes to the origin, it turns
		// (clockwise on screen, y pointing down), and it moves to the new canvas's centre.
		at.translate(nw / 2.0, nh / 2.0);
		at.rotate(angle);
		at.translate(-w / 2.0, -h / 2.0);
		g.drawImage(image, at, null);
		g.dispose();
		return result;
	}

	/** reads a file GraphicsMagick converts (the gfxMagick types); preview asks for a reduced size */
	public static BufferedImage loadImageFile(String path, boolean preview) throws IOException {
		// "[0]" takes only the first frame or page and "png:-" writes PNG to standard output; the
		// preview gives gm a size hint before the input and resizes to fit 1024x1024 with the
		// aspect ratio kept. The array form passes the path as one argument, spaces and all.
		Process p = Runtime.getRuntime().exec(preview
				? new String[] { "gm", "convert", "-size", "1024x1024", path + "[0]", "-resize", "1024x1024", "png:-" }
				: new String[] { "gm", "convert", path + "[0]", "png:-" });
		logProcess(p);
		// read all output first, then wait, for the same reason as in readEmbeddedImage.
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(readAll(p.getInputStream())));
		waitFor(p);
		return image;
	}

	/** reads the PSD and TIFF types: ImageIO where it can, else GraphicsMagick */
	public static BufferedImage loadImageFile(String path, Component observer) throws IOException {
		// ImageIO.read returns null when no installed reader takes the file, which sends it to
		// GraphicsMagick at full size.
		BufferedImage image = ImageIO.read(new File(path));
		return image != null ? image : loadImageFile(path, false);
	}

	public static ExecResult runExifTool(String... args) throws IOException {
		return runCommand(BelvaBex.exiftoolCommand(args));
	}

	/** runs a command and collects its output lines */
	public static ExecResult runCommand(String... cmd) throws IOException {
		return runCommand((File) null, cmd);
	}

	/** runs a command in a folder (null: the program's own) and collects its output lines */
	public static ExecResult runCommand(File dir, String... cmd) throws IOException {
		// a null environment inherits this JVM's; a null dir runs in its working folder.
		Process p = Runtime.getRuntime().exec(cmd, null, dir);
		logProcess(p);
		// standard output is read to the end before the wait; the exit code goes into ExecResult
		// next to the lines.
		List output = readLines(p.getInputStream());
		return new ExecResult(waitFor(p), output);
	}

	private static List readLines(InputStream in) throws IOException {
		ArrayList lines = new ArrayList();
		// output is decoded as UTF-8 and line endings are stripped; closing the reader closes the
		// stream.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			reader.close();
		}
		return lines;
	}

	/**
	 * reads to end of stream and then closes it.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** reads a process's output to the end and waits for it */
	public static void drainProcess(Process p) throws IOException {
		logProcess(p);
		// the output is thrown away but must still be read, or the process can block on a full
		// pipe.
		readAll(p.getInputStream());
		waitFor(p);
	}

	/** prints what a process writes to its error stream, in the background */
	public static void logProcess(final Process p) {
		// the error stream is read on its own thread, so a chatty process cannot fill that pipe
		// while the caller reads standard output.
		Thread t = new Thread("process log") {
			public void run() {
				try {
					for (Object line : readLines(p.getErrorStream())) {
						System.err.println(line);
					}
				} catch (IOException e) {
				}
			}
		};
		// a daemon thread does not keep the JVM alive after the main work ends.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * interrupts are swallowed and the wait restarted, so this returns only with the exit code and
	 * the caller never sees the interrupt.
	 */
	public static int waitFor(Process p) {
		while (true) {
			try {
				return p.waitFor();
			} catch (InterruptedException e) {
			}
		}
	}

	/** the path of a file relative to a folder, with "/" separators */
	public static String relativePath(File dir, File file) throws IOException {
		// canonical paths with "/" separators; split drops empty segments, so a leading "/" adds
		// nothing. E.g. dir /a/b/c and file /a/b/d/e.jpg give "../d/e.jpg"; the folder itself
		// gives "".
		String[] base = split(dir.getCanonicalPath().replace('\\', '/'), '/');
		String[] target = split(file.getCanonicalPath().replace('\\', '/'), '/');
		int common = 0;
		// segments are compared case-sensitively.
		while (common < base.length && common < target.length && base[common].equals(target[common])) {
			common++;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = common; i < base.length; i++) {
			sb.append("../");
		}
		for (int i = common; i < target.length; i++) {
			sb.append(target[i]);
			if (i < target.length - 1) {
				sb.append('/');
			}
		}
		return sb.toString();
	}

	/** the time since a date in years, months and days, e.g. "2 years 3 months 5 days" */
	public static String formatElapsedTime(Date date) {
		// java.sql.Date converts in the default time zone and keeps only the day; a future date
		// gives negative counts.
		java.time.LocalDate from = new java.sql.Date(date.getTime()).toLocalDate();
		java.time.Period p = java.time.Period.between(from, java.time.LocalDate.now());
		return plural(p.getYears(), "year") + " " + plural(p.getMonths(), "month") + " " + plural(p.getDays(), "day");
	}

	private static String plural(int n, String unit) {
		// only exactly 1 stays singular, so zero units still print, e.g. "1 year 0 months 3 days".
		return n + " " + unit + (n == 1 ? "" : "s");
	}
}
