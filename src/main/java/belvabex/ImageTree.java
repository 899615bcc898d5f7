/*
 * Builds and drives a singleton Swing tree of folder nodes (String user objects) and file nodes
 * (FileRecord user objects), and runs the tree-wide operations that start from it. Selecting a
 * file node starts an ImageLoadTask for the file and its neighbouring siblings, while selecting a
 * folder node shows its children as thumbnails. Recursive pre-order walks export files or JPEG
 * previews to disk, write playlists, collect records and feed the charts. Image loading
 * decompresses XZ files to a temp file first, then picks a decoder by the record's category and
 * embedded-image flags. A full-screen slide show loops over a record list, and its direction comes
 * from the shared forward flag.
 */
package belvabex;

import com.mortennobel.imagescaling.ResampleOp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import lombok.SneakyThrows;

import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.io.IOUtils;
import org.tukaani.xz.XZInputStream;

/**
 * Singleton tree: the constructor is private and getInstance creates the one instance, whose model
 * is always the static treeModel, because getModel is overridden to return it.
 */
public class ImageTree extends FixedPopupJTree implements TreeSelectionListener {

   /**
    * Fixed pool of five worker threads, created with each instance.
    */
   ExecutorService pool = null;
   /**
    * Cleared whenever the model is reset or a folder's thumbnails are shown.
    */
   HashMap imageMap = new HashMap();

   /**
    * Both fields are static, so resetModel and getInstance replace the model for every caller at
    * once.
    */
   private static ImageTree instance;
   private static DefaultTreeModel treeModel;
   DefaultMutableTreeNode lastSelected;
   /**
    * Invisible pointer used to hide the mouse in a non-random slide show; built once and shared.
    */
   private static Cursor blankCursor = null;

   public ImagePanel slideShowPanel = null;
   /**
    * Direction of runSlideShow's loop; volatile because the slide show loop runs on a background
    * task's thread while other code flips it.
    */
   volatile boolean forward = true;

   Thread slideShowThread;
   /**
    * Format names the installed ImageIO readers accept; loadImage checks a record's category
    * against this list before using ImageIO directly.
    */
   public static String[] readerFormats;
   public static String[] extraFormats;

   ///////////////////////////////////////////////////////////////////////////
   // Constructors and initialization
   ///////////////////////////////////////////////////////////////////////////

   private ImageTree(TreeModel model) {
      super(model);
      // A new ARGB BufferedImage starts fully transparent, so a cursor made from it shows nothing.
      if (blankCursor == null) {
         BufferedImage i = new BufferedImage(3, 3, BufferedImage.TYPE_INT_ARGB);
         blankCursor = getToolkit().createCustomCursor(i, new Point(0, 0), "null");
      }
      pool = Executors.newFixedThreadPool(5);
      setOpaque(false);
      setShowsRootHandles(true);
      getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      addTreeSelectionListener(this);
      // Captured here, so readerFormats is only filled in after getInstance has run once.
      readerFormats = ImageIO.getReaderFormatNames();
      ToolTipManager.sharedInstance().registerComponent(this);
      this.setCellRenderer(new SubstanceRenderer());
      // Categories that loadImage sends to AppUtils.loadImageFile together with the tree instance,
      // ahead of any embedded-preview lookup.
      extraFormats = new String[]{"PSD", "TIFF"};
      this.addMouseListener(new ImageTreeMouseListener(this));
   }

   /**
    * Asks the user for an existing folder and returns it, or null on cancel or a bad choice. The
    * Mac native dialog is used only when the preference allows it, and the Swing chooser is used
    * otherwise.
    */
   public final File chooseDestinationFolder(File currentDir) {

      File[] files = null;
      if (AppPrefs.getInstance().isUseNativeChooser() && BelvaBex.isMac()) {
         // This property switches the native dialog to picking folders instead of files, so it
         // must be set before setVisible and reset afterwards, or later file dialogs would also
         // pick folders.
         System.setProperty("apple.awt.fileDialogForDirectories", "true");
         FileDialog fd = new FileDialog(BelvaBex.mainFrame, "Select Destination Folder");
         fd.setMultipleMode(false);
         fd.setMode(FileDialog.LOAD);
         if (currentDir != null) {
            fd.setDirectory(currentDir.getAbsolutePath());
         }
         fd.setVisible(true);
         System.setProperty("apple.awt.fileDialogForDirectories", "false");
         files = fd.getFiles();
         // An empty array means the user cancelled the dialog.
         if (files.length == 0) {
            return null;
         }
         if (!files[0].isDirectory()) {
            JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Please choose a directory.", "Error",
                    JOptionPane.ERROR_MESSAGE);
            return null;
         }
         return files[0];
      } else {
         // The wait cursor covers the time it takes to build the chooser and is restored once the
         // modal dialog returns.
         this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         JFileChooser fc = new JFileChooser();
         fc.setMultiSelectionEnabled(false);
         fc.setApproveButtonText("Select");
         fc.setDialogTitle("Select Destination Folder");
         if (currentDir != null) {
            fc.setCurrentDirectory(currentDir);
         }
         fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
         int ret = fc.showOpenDialog(BelvaBex.mainFrame);
         this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         // Only CANCEL_OPTION returns early; any other result reads the selection, which may be
         // null and is then returned as is.
         if (ret == JFileChooser.CANCEL_OPTION) {
            return null;
         } else {
            File dir = fc.getSelectedFile();
            // A typed name for a folder that does not exist is refused, so callers get either null
            // or an existing folder.
            if (dir != null && !dir.exists()) {
               JOptionPane.showMessageDialog(BelvaBex.mainFrame, "Folder does not exist.", "Error",
                       JOptionPane.ERROR_MESSAGE);
               dir = null;
            }
            return dir;
         }
      }
   }

   ///////////////////////////////////////////////////////////////////////////
   // Static tree operations
   ///////////////////////////////////////////////////////////////////////////

   @SneakyThrows
   public static void exportTree(DefaultMutableTreeNode node, File targetDir, BackgroundTask2 backgroundTask,
                                 boolean xtractPreviews, boolean orientFiles, boolean rootOnly)
   {
      // don't add the root folder representing the category
      if (!node.isRoot()) {
         // String user objects become subfolders of targetDir, and FileRecords are copied or
         // converted into the current targetDir. The root itself is skipped, and with rootOnly
         // only the given node is handled.
         Object val = node.getUserObject();
         if (val instanceof String) {
            // Create the new directory and change context
            String name = ((String)val).trim();
            // "." and ".." would point at the current or parent folder, so their dots become
            // underscores: ".." becomes "__".
            if (name.equals(".") || name.equals("..")) {
               name = name.replace(".", "_");
            } else {
               try {
                  // URL-encoding escapes path separators and other unsafe characters: "Cats/Dogs"
                  // becomes "Cats%2FDogs". A literal "+" is encoded as "%2B", so every "+" left
                  // after encoding stands for a space and can be turned back into one.
                  name = URLEncoder.encode(name, "UTF-8");
                  name = name.replace("+", " ");
                  // URLEncoder leaves "*" as it is, and it is swapped for "+" here: "Best *"
                  // becomes "Best+".
                  name = name.replace("*", "+");
               } catch (UnsupportedEncodingException ex) {}
            }
            File newDir = new File(targetDir, name);
            if (!newDir.exists()) {
               boolean ok = newDir.mkdirs();
               if (!ok) {
                  throw new IOException("Unable to create directory.");
               }
            }
            // Reassigning targetDir makes the recursion below place this folder's children inside
            // the new directory.
            targetDir = newDir;
         } else {
            FileRecord rec = (FileRecord)val;

            // If we're extracting the preview then make sure the target file
            // is a JPG, otherwise use the original name.
            String targetName;
            // Preview export always writes JPEG, so ".jpg" is appended unless the name already
            // ends with it: "IMG.CR2" becomes "IMG.CR2.jpg", and "a.jpg" is kept.
            if (xtractPreviews && !rec.name.toLowerCase().endsWith(".jpg")) {
               targetName = rec.name + ".jpg";
            } else {
               targetName = rec.name;
            }

            // Make sure the copy will not overwrite an existing file.
            File targetFile = uniqueFile(targetDir, targetName, rec);
            // Null means a byte-identical copy already exists at the name or at a numbered
            // variant, so this file is skipped.
            if (targetFile == null) {
               return;
            }

            // Update the progress display
            if (backgroundTask != null) {
               backgroundTask.showStatus(rec.path + "/" + rec.name);
            }

            if (xtractPreviews) {
               // A full-size JPEG export that keeps EXIF data and adds no annotations would gain
               // nothing from decoding and re-encoding, so the bytes are copied unchanged. XZ
               // files are excluded because they must be decompressed first.
               if (BelvaBex.exportOriginalSize && BelvaBex.exportExif && !BelvaBex.applyPainter &&
                       rec.category.equals("JPEG") && !rec.name.endsWith(".xz"))
               {
                  // Just do a straight JPEG copy
                  File infile = new File(rec.path, rec.name);
                  copyFile(infile, targetFile);
               } else {
                  File infile = new File(rec.path, rec.name);
                  // Read the preview
                  BufferedImage bi = loadImage(rec, null, "x");
                  // On a failed preview read the original file is copied instead, under its own
                  // name rather than the ".jpg" name chosen above.
                  if (bi == null) {
                     // We failed to extract it so just copy it. Need
                     // to recompute the target filename.
                     targetFile = uniqueFile(targetDir, rec.name, rec);
                     if (targetFile == null) {
                        return;
                     }
                     copyFile(new File(rec.path, rec.name), targetFile);
                  } else {
                     // JPEG holds neither alpha nor 16-bit samples
                     if (bi.getColorModel().hasAlpha() || bi.getColorModel().getComponentSize(0) > 8) {
                        // The image is flattened onto a white background in an 8-bit RGB buffer,
                        // so transparent areas come out white.
                        BufferedImage rgb = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_INT_RGB);
                        rgb.createGraphics().drawImage(bi, 0, 0, Color.WHITE, null);
                        bi = rgb;
                     }
                     if (!BelvaBex.exportOriginalSize) {
                        // Resize
                        int maxHeight = BelvaBex.exportHeight;
                        int maxWidth = BelvaBex.exportWidth;
                        BufferedImage img = bi;
                        bi = null;
                        // Fits the image inside exportWidth x exportHeight and keeps its aspect
                        // ratio. For a 4000x3000 image and a 1920x1080 box: ratio 1.333, w=1920,
                        // h=1440; 1440 > 1080, so h=1080 and w=1440. Both fit inside the original,
                        // so it is resampled to 1440x1080.
                        double ratio = (double)img.getWidth() / (double)img.getHeight();
                        int w = maxWidth;
                        int h = (int)((double)maxWidth / ratio);
                        if (h > maxHeight) {
                           h = maxHeight;
                           w = (int)((double)maxHeight * ratio);
                        }
                        // Images already smaller than the box are left at their size, so export
                        // never upscales. For example, an 800x600 image in a 1920x1080 box is kept
                        // as is.
                        if (h <= img.getHeight() && w <= img.getWidth()) {
                           // New size is smaller than original, so resize
                           if (h <= 0 ) h = 1;
                           if (w <= 0) w = 1;
                           // Clamping to at least 1 keeps very thin images valid for the
                           // resampler, where the integer maths could give 0.
                           img = new ResampleOp(w, h).filter(img, null);
                        }
                        bi = img;
                     }

                     // Include any annotations
                     if (BelvaBex.applyPainter && ImagePanel.getInstance().getPainter() != null) {
                        // The panel's current painter draws over the whole exported image, using
                        // the record's name and path for its properties.
                        Painter p = ImagePanel.getInstance().getPainter();
                        Graphics g = bi.getGraphics();
                        PainterProps props = new PainterProps();
                        props.init(0, 0, bi.getWidth(), bi.getHeight(), false, false, false, false, rec.name, rec.path);
                        p.paint((Graphics2D)g, bi, bi, props);
                        g.dispose();
                     }

                     // Write the JPEG
                     Iterator iter = ImageIO.getImageWritersByFormatName("JPEG");
                     // ImageIO has no guaranteed JPEG writer, so its absence ends the export with
                     // an IOException.
                     if (!iter.hasNext()) {
                        throw new IOException("No Writers Available");
                     }
                     ImageWriter writer = (ImageWriter)iter.next();

                     ImageOutputStream outStream = ImageIO.createImageOutputStream(targetFile);
                     writer.setOutput(outStream);

                     // Explicit mode is required before setCompressionQuality takes effect; 0.9
                     // trades a little size for quality.
                     JPEGImageWriteParam jpegParams = new JPEGImageWriteParam(null);
                     jpegParams.setCompressionMode(JPEGImageWriteParam.MODE_EXPLICIT);
                     jpegParams.setCompressionQuality(0.9f);

                     try {
                        writer.write(null, new IIOImage(bi, null, null), jpegParams);
                        outStream.flush();
                     } finally {
                        writer.dispose();
                        outStream.close();
                     }

                     // Add metadata using exiftool
                     if (BelvaBex.exportExif) {
                        // Copies tags from the source file into the new JPEG and blanks the listed
                        // tags in the copy. The "-execute" splits the arguments into a second
                        // command on the target file, and AppUtils.drainProcess handles the
                        // running process.
                        String[] cmdArray = BelvaBex.exiftoolCommand(new String[]{
                                 "-tagsFromFile",
                                 infile.getAbsolutePath(),
                                 "-XMP:All=",
                                 "-ThumbnailImage=",
                                 "-PreviewImage=",
                                 "-JpgFromRaw=",
                                 "-Orientation=",
                                 "-Software=BelvaBex",
                                 "-m",
                                 targetFile.getAbsolutePath(),
                                 "-execute",
                                 "-delete_original!",
                                 targetFile.getAbsolutePath()});
                        Process proc = Runtime.getRuntime().exec(cmdArray, null, null);
                        AppUtils.drainProcess(proc);
                     }
                  }
               }
            } else {
               // Straight file copy
               copyFile(new File(rec.path, rec.name), targetFile);
            }

            // Cancellation is checked after every file, so a cancelled export stops between files
            // rather than partway through one.
            if (backgroundTask != null) {
               backgroundTask.throwIfCancelled();
            }
         }
      }

      // Recursion goes pre-order, in child order, so each folder is created before its contents
      // are written.
      if (!rootOnly) {
         Enumeration children = node.children();
         while(children.hasMoreElements()) {
            DefaultMutableTreeNode kid = (DefaultMutableTreeNode)children.nextElement();
            exportTree(kid, targetDir, backgroundTask, xtractPreviews, orientFiles, rootOnly);
         }
      }
   }

   /**
    * Returns a free name in targetDir, or null if the source's bytes are already there. A numbered
    * suffix goes before the last dot: "photo.jpg" is tried as "photo_1.jpg", then "photo_2.jpg",
    * and a name without a dot, "README", becomes "README_1".
    */
   private static File uniqueFile(File targetDir, String targetName, FileRecord rec) throws IOException {
      int suffix = 1;
      File targetFile = new File(targetDir, targetName);

      // The same identical-content check runs on each candidate, so re-running an export does not
      // pile up numbered duplicates.
      if (targetFile.exists() && filesEqual(new File(rec.path, rec.name), targetFile)) {
         return null;
      }
      while (targetFile.exists()) {
         int x = targetName.lastIndexOf(".");
         if (x == -1) {
            targetFile = new File(targetDir, targetName + "_" + suffix);
         } else {
            String base = targetName.substring(0, x) + "_" +
                    suffix + targetName.substring(x);
            targetFile = new File(targetDir, base);
         }
         if (targetFile.exists() && filesEqual(new File(rec.path, rec.name), targetFile)) {
            return null;
         }
         suffix++;
      }
      return targetFile;
   }

   /**
    * Compares two files byte by byte; a length check first avoids reading files that cannot match.
    */
   private static boolean filesEqual(File f1, File f2) throws IOException {
      if (f1.length() != f2.length()) {
         return false;
      }
      BufferedInputStream in1 = null;
      BufferedInputStream in2 = null;
      try {
         in1 = new BufferedInputStream(new FileInputStream(f1));
         in2 = new BufferedInputStream(new FileInputStream(f2));
         int value = in1.read();
         while (-1 != value) {
            if (value != in2.read()) {
               return false;
            }
            value = in1.read();
         }
         // Both streams have the same length here, so this last read only confirms that the second
         // stream also ended.
         return in2.read() == -1;
      } finally {
         AppUtils.closeQuietly(in1);
         AppUtils.closeQuietly(in2);
      }
   }

   /**
    * Copies the whole source over dest through channels and truncates any existing content, so an
    * empty source leaves dest empty.
    */
   public static void copyFile(File source, File dest) throws IOException {
      if (!dest.exists()) {
         dest.createNewFile();
      }
      FileInputStream fis = null;
      FileOutputStream fos = null;
      FileChannel src = null, dst = null;
      try {
         fis = new FileInputStream(source);
         src = fis.getChannel();
         fos = new FileOutputStream(dest);
         dst = fos.getChannel();
         long bytesWritten = 0L;
         long bytesRemaining = src.size();
         // transferFrom may move fewer bytes than asked for, so the loop repeats from the running
         // offset until src.size() bytes are written.
         while (bytesWritten < bytesRemaining) {
            bytesWritten += dst.transferFrom(src, bytesWritten, bytesRemaining - bytesWritten);
            dst.position(bytesWritten);
         }
      }  finally {
         // Closing a channel also closes its stream, so the stream is closed directly only when
         // its channel was never obtained.
         if (src != null) {
            src.close();
         } else if (fis != null) {
            fis.close();
         }
         if (dst != null) {
            dst.close();
         } else if (fos != null) {
            fos.close();
         }
      }
   }

   /**
    * Decompresses an XZ file to a temp file and reads its EXIF data into the file record.
    *
    * @param rec the file record to extract from
    * @param tempPrefix prefix for the temp file name; when empty, the EXIF lines are also cached in a file
    * @return the decompressed temp file
    */
   @SneakyThrows
   public static File extractXzToTemp(FileRecord rec, String tempPrefix) {

      // Create the temp file
      File tmpFile = new File(BelvaBex.appDataDir + "temp", tempPrefix +
              rec.name.substring(0, rec.name.lastIndexOf(".xz")));
      // The temp name is the record name without its ".xz" ending, after tempPrefix: with prefix
      // "x", "IMG.CR2.xz" becomes "xIMG.CR2". The name must contain ".xz", because lastIndexOf
      // returning -1 would make substring throw.
      XZInputStream xzin = new XZInputStream(new FileInputStream(new File(rec.path, rec.name)));
      FileOutputStream fos = null;
      try {
         fos = new FileOutputStream(tmpFile);
         IOUtils.getInstance().copyStreams(xzin, fos, 4096);
      } finally {
         xzin.close();
         AppUtils.closeQuietly(fos);
      }
      // EXIF data is read from the decompressed copy, because the record's own file is still
      // compressed.
      List output = AppUtils.readExifLines(tmpFile);
      // The cache name depends only on the hash of the record's name, so records with the same
      // name share one cache file.
      File exifFile = new File(BelvaBex.appDataDir + "temp" + File.separator + "EXF" + rec.name.hashCode() + ".TMP");
      // These record fields are overwritten from the decompressed file's tags; a missing FileType
      // leaves category null.
      rec.orientation = findTagValue("Orientation", output);
      rec.hasJpgFromRaw = findTagValue("JpgFromRaw", output) != null;
      rec.hasPreviewImage = findTagValue("PreviewImage", output) != null;
      rec.category = findTagValue("FileType", output);
      // "-" marks a missing orientation, so later code can call indexOf on the field without a
      // null check.
      if (rec.orientation == null) {
         rec.orientation = "-";
      }
      // The cache is written only once per name and only for an empty prefix, and deleteOnExit
      // removes it when the JVM exits.
      if (!exifFile.exists() && tempPrefix.equals("")) {
         exifFile.deleteOnExit();
         PrintStream out = new PrintStream(exifFile);
         for (String ln : (List<String>) output) {
            out.println(ln);
         }
         out.flush();
         out.close();
      }
      return tmpFile;
   }

   /**
    * Returns the text after the first ":" of the first line that starts with tag, skipping the
    * colon and the character after it, or null if no line matches. Any longer tag starting with
    * the same text also matches, and the first such line wins.
    */
   private static String findTagValue(String tag, List output) {
      for (String ln : (List<String>) output) {
         if (ln.startsWith(tag)) {
            return ln.substring(ln.indexOf(":") + 2);
         }
      }
      return null;
   }

   /**
    * Reads the image data from a stream and down-samples it to a size that is nearest but
    * greater than or equal to the specified display area.
    *
    * @param rec the file record
    * @param file the file to read
    * @param targetSize the target size
    * @return the image, or null if it could not be read
    * @throws IOException if a problem occurs during reading
    */

   private static BufferedImage readScaledImage(FileRecord rec, File file, Dimension targetSize) throws IOException {

      // Read the file
      FileInputStream fis = null;
      // Any exception inside the try is swallowed, so callers only see a null image; only the
      // closing of the streams can still throw.
      ImageInputStream iis = null;
      BufferedImage image = null;
      try {
         fis = new FileInputStream(file);
         iis = ImageIO.createImageInputStream(fis);
         Iterator iter = ImageIO.getImageReaders(iis);
         if (iter.hasNext()) {
            ImageReader reader = (ImageReader)iter.next();
            ImageReadParam param = reader.getDefaultReadParam();
            // Seek-forward-only and ignore-metadata inputs let the reader skip buffering the
            // stream and parsing metadata it does not need.
            reader.setInput(iis, true, true);

            // Do the math
            int width = reader.getWidth(0);
            int height = reader.getHeight(0);
            float aspect = reader.getAspectRatio(0);

            int width_d = targetSize.width;
            int height_d = targetSize.height;

            // The target box is fitted with the image's aspect ratio the same way as in export.
            // For a 6000x4000 image (aspect 1.5) in 1200x900: width 1200, height 800, which fits.
            int finalWidth = width_d;
            int finalHeight = (int)((double)finalWidth / aspect);
            if (finalHeight > height_d) {
               finalHeight = height_d;
               finalWidth = (int)((double)finalHeight * aspect);
            }

            // Clamping to at least 1 keeps the divisions on the next step from dividing by zero.
            if (finalHeight <= 0) finalHeight = 1;
            if (finalWidth <= 0) finalWidth = 1;

            // Extract
            param.setSourceSubsampling(width / finalWidth, height / finalHeight, 0, 0);
            // Integer division rounds the step down, so the decoded image is never smaller than
            // the fitted size: 6000/1200=5 and 4000/800=5 give 1200x800. An image smaller than the
            // box gives a step of 0, which ImageReadParam rejects; the exception is caught, and
            // loadImage then reads the file at full size.
            image = reader.read(0, param);
            reader.dispose();

            // Rotate the image?
            if (rec.orientation.indexOf("Rotate") != -1) {
               // The second space-separated word is the angle, so a value whose second word is 90
               // rotates the image by 90 degrees.
               String[] parts = AppUtils.split(rec.orientation, ' ');
               image = AppUtils.rotateImage(image, Math.toRadians(
                       Integer.parseInt(parts[1])));
            }
         }
      } catch (Exception ex) {
      } finally {
         if (iis != null) iis.close();
         if (fis != null) fis.close();
      }
      return image;
   }

   /**
    * Reads the image data from a file and down-samples it to a size that is nearest but
    * greater than or equal to the specified display area, whichever is appropriate.
    *
    * @param rec the file record
    * @param displayArea the size of the visible area in the display component;
    *        if null, no scaling is performed
    * @param tempPrefix prefix for the temp file name of an XZ'd file
    * @return the image, or null if it could not be read
    */

   public static BufferedImage loadImage(FileRecord rec, Dimension displayArea, String tempPrefix)
      throws IOException
   {
      // Returns null when no branch below matches or when the chosen reader fails.
      BufferedImage image = null;
      String embeddedTag = null;
      File fullPath = null;
      boolean removeFile = false;

      // XZ files are decompressed to a temp file, which also refreshes the record's EXIF-derived
      // fields; removeFile makes sure that temp copy is deleted at the end.
      if (rec.name.endsWith(".xz")) {
         fullPath = ImageTree.extractXzToTemp(rec, tempPrefix);
         removeFile = true;
      }
      if (fullPath == null) fullPath = new File(rec.path, rec.name);

      // First, handle special types.
      if (BelvaBex.gfxMagickFileTypes.contains(rec.category)) {
         // Categories handled by AppUtils.loadImageFile are checked first, so they never use the
         // embedded-preview or ImageIO paths.
         image = AppUtils.loadImageFile(fullPath.getAbsolutePath(), false);
      } else if (AppUtils.contains(extraFormats, rec.category)) {
         image = AppUtils.loadImageFile(fullPath.getAbsolutePath(), ImageTree.getInstance());
      } else {
         // Load the embedded image
         if (rec.hasJpgFromRaw) {
            embeddedTag = "JpgFromRaw";
         } else if (rec.hasPreviewImage && !rec.category.equals("JPEG")) {
            // Never load the preview image for a JPEG.
            embeddedTag = "PreviewImage";
         }
         // An embedded image wins over decoding the file: JpgFromRaw first, then PreviewImage
         // except for JPEGs. Next comes a direct ImageIO read, and only if ImageIO cannot read the
         // category, a thumbnail or picture tag.
         if (embeddedTag != null) {
            image = AppUtils.readEmbeddedImage(fullPath, rec.orientation, embeddedTag);
         } else if (AppUtils.contains(readerFormats, rec.category)) {
            // Read the image; if a display area is given, load a scaled-down version
            // that most closely matches the display area size.
            if (displayArea != null) {
               image = readScaledImage(rec, fullPath, displayArea);
            }
            // If reading a scaled image did not work then read as is
            if (image == null) {
               // A null display area, or a scaled read that returned null, falls back to a
               // full-size read that still applies the record's orientation.
               image = AppUtils.readImageFile(fullPath, rec.orientation);
            }
         } else if (rec.hasThumbnailImage) {
            image = AppUtils.readEmbeddedImage(fullPath, rec.orientation, "ThumbnailImage");
         } else if (rec.hasPicture) {
            image = AppUtils.readEmbeddedImage(fullPath, rec.orientation, "Picture");
         }
      }

      // The temp copy is removed only after decoding, since every reader above works on fullPath.
      if (removeFile)
         fullPath.delete();    
      return image;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Misc static methods
   ///////////////////////////////////////////////////////////////////////////


   public static DefaultTreeModel getTreeModel() {
      // Static so static helpers can reach the model without the instance; it is null until
      // getInstance has run.
      return treeModel;

   }
   ///////////////////////////////////////////////////////////////////////////
   // Methods called by other components
   ///////////////////////////////////////////////////////////////////////////

   public static void resetModel(String title) {
      // getInstance is called first, so the instance exists before instance.setModel below runs.
      ImageTree.getInstance().imageMap.clear();
      DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(title);
      treeModel = new DefaultTreeModel(rootNode);
      // A fresh root holding title replaces the whole tree, dropping all folder and file nodes.
      instance.setModel(treeModel);
   }

   /**
    * Returns the node with the specified user object, or null.
    */
   public static DefaultMutableTreeNode findNode(Object userObj) {
      // Compares with equals in breadth-first order, so the match nearest the root is returned; a
      // null userObj always gives null.
      DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
      if (userObj != null) {
         for(Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode ctn = (DefaultMutableTreeNode)e.nextElement();
            if (userObj.equals(ctn.getUserObject())) {
               return ctn;
            }
         }
      }
      return null;
   }

   /**
    * Pre-order visits each folder before its contents, starting with the root.
    */
   public static Enumeration preorderNodes() {
      DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
      return root.preorderEnumeration();
   }

   /**
    * Scrolls before selecting, so the selected node is visible. Selecting fires valueChanged,
    * which loads the file or shows the folder's thumbnails.
    */
   public static void selectNode(DefaultMutableTreeNode node) {
      if (node != null) {
         TreePath path = new TreePath(node.getPath());
         ImageTree.getInstance().scrollPathToVisible(path);
         ImageTree.getInstance().setSelectionPath(path);
      }
   }

   /**
    * Synchronized so two threads cannot build two trees; the first call creates an "Empty" root
    * and selects it.
    */
   public static synchronized ImageTree getInstance() {
      if (instance == null) {
         DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Empty");
         treeModel = new DefaultTreeModel(rootNode);
         instance = new ImageTree(treeModel);
         instance.setSelectionRow(0);
      }
      return instance;
   }

   ///////////////////////////////////////////////////////////////////////////
   // Methods required for interfaces
   ///////////////////////////////////////////////////////////////////////////

   @Override
   public void valueChanged(TreeSelectionEvent e) {
      // A cleared selection still resets lastSelected to null before returning.
      final DefaultMutableTreeNode selected =
              (DefaultMutableTreeNode)instance.getLastSelectedPathComponent();
      lastSelected = selected;
      if (selected == null) {
         return;
      }
      // File nodes load the image in the background, and any other node shows its children as
      // thumbnails.
      if (selected.getUserObject() instanceof FileRecord) {
         FileRecord rec = (FileRecord)selected.getUserObject();

         // Determine the next and previous nodes
         DefaultMutableTreeNode node_next = selected.getNextSibling();
         // Siblings are passed along so the load task can deal with the neighbours too; the casts
         // below assume a file node's siblings also hold FileRecords.
         DefaultMutableTreeNode node_prev = selected.getPreviousSibling();
         // The panel and chart are cleared and any transfer is stopped before the new task starts,
         // so no earlier result stays on screen meanwhile.
         ImagePanel.getInstance().showImage(null, false, false, null, false);
         MainPane.getInstance().clearChart();
         MainPane.getInstance().stopTransfer();
         // The first and last children have no previous or next sibling, and null is passed in
         // that case.
         FileRecord recNext = (node_next == null ? null : (FileRecord)node_next.getUserObject());
         FileRecord recPrev = (node_prev == null ? null : (FileRecord)node_prev.getUserObject());
         BackgroundTask2 backgroundTask =
              new ImageLoadTask(this, new JFrame[]{BelvaBex.mainFrame}, rec, recNext, recPrev);
         backgroundTask.start();
      } else {
         showThumbnails(selected);
      }
   }
   
   /**
    * Only direct children are listed, folders included, in tree order; deeper levels are left to
    * ThumbnailPanel.
    */
   final void showThumbnails(DefaultMutableTreeNode selected) {
      imageMap.clear();
      MainPane.getInstance().setThumbnailMode(true);
      int count = selected.getChildCount();
      ArrayList nodes = new ArrayList();
      for (int i = 0; i < count; i++) {
         nodes.add((DefaultMutableTreeNode)selected.getChildAt(i));
      }
      ThumbnailPanel.getInstance().showNodes(nodes, selected);
   }

   /**
    * Appends a ScriptNode for every file record at or below node in pre-order, skipping the root
    * and folder nodes, and checks for cancellation after each file.
    */
   public static void collectImages(DefaultMutableTreeNode node, BackgroundTask2 task, List list) {
      // skip the root
      if (!node.isRoot()) {
         Object val = node.getUserObject();
         if (!(val instanceof String)) {
            FileRecord rec = (FileRecord)val;
            list.add(new ScriptNode(rec.path, rec.name));
            task.throwIfCancelled();
         }
      }
      // collect the children
      Enumeration children = node.children();
      while (children.hasMoreElements()) {
         collectImages((DefaultMutableTreeNode)children.nextElement(), task, list);
      }
   }

   /**
    * Asks for comma-separated keywords and starts a KeywordUpdateTask over items. op 1 adds, op 2
    * removes, and every other value is titled "Replace All".
    */
   public static void updateKeywords(DefaultMutableTreeNode root, int op, List items) {
      String title;
      String prompt;
      if (op == 1) {
         title = "Add New";
      } else if (op == 2) {
         title = "Remove Existing";
      } else {
         title = "Replace All";
      }
      prompt = "This operation will update the EXIF data for all images in this folder and any sub-folders.\n\n" +
                  title + " Comma-Separated Keyword(s):";

      String keywords = JOptionPane.showInputDialog(BelvaBex.mainFrame,
              prompt,
              title + " Keywords",
              JOptionPane.QUESTION_MESSAGE);
      // A cancelled dialog always stops here. Blank input stops here too unless op is 0, so a
      // blank replace still runs.
      if (keywords == null) {
         return;
      } else if (keywords.trim().length() == 0 && op != 0) {
         // Ignore updates with no text.
         return;
      }
      BackgroundTask2 backgroundTask =
           new KeywordUpdateTask(new JFrame[]{BelvaBex.mainFrame}, items, root, keywords, op);
      backgroundTask.start();
   }

   /**
    * Asks for a playlist file and always returns a name ending in ".m3u", or null on cancel.
    */
   public final File choosePlaylistFile() {
      File toFile = null;
      File[] files = null;

      if (AppPrefs.getInstance().isUseNativeChooser() && BelvaBex.isMac()) {
         FileDialog fd = new FileDialog(BelvaBex.mainFrame, "Playlist File");
         fd.setMultipleMode(false);
         fd.setMode(FileDialog.SAVE);
         fd.setFilenameFilter(new SuffixFilter(".m3u"));
         fd.setVisible(true);
         files = fd.getFiles();
         if (files.length == 0) {
            return null;
         }
         toFile = files[0];
         // The user is asked about overwriting only when ".m3u" had to be appended, since the name
         // then differs from the one the dialog accepted.
         if (!toFile.getName().toLowerCase().endsWith(".m3u")) {
            toFile = new File(toFile.getParent(), toFile.getName() + ".m3u");
            if (toFile.exists()) {
               String msg = MessageFormat.format("The file \"{0}\" already exists!\nDo you want to replace it?", toFile.getName());
               int opt = JOptionPane.showConfirmDialog(BelvaBex.mainFrame,
                  msg,
                  "Playlist File",
                  JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
               if (opt == JOptionPane.NO_OPTION) {
                  return null;
               }
            }
         }
         return toFile;
      } else {
         this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         // The override checks the extended name before the dialog closes, so the overwrite
         // question is about the file that will really be written.
         JFileChooser fc = new JFileChooser() {

            public void approveSelection() {
               File file = this.getSelectedFile();
               if (file != null && !file.getName().toLowerCase().endsWith(".m3u")) {
                  file = new File(file.getParent(), file.getName() + ".m3u");
               }
               // getSelectedFile can be null here, and the "file != null" test above does not
               // protect this dereference.
               if (file.exists() && getDialogType() == SAVE_DIALOG) {
                  int result = JOptionPane.showConfirmDialog(this,
                          "The file exists, overwrite?",
                          "Playlist",
                          JOptionPane.YES_NO_CANCEL_OPTION);
                  // Yes closes the dialog as approved, Cancel closes it as cancelled, and No
                  // returns without either, so the dialog stays open for another name.
                  switch (result) {
                     case JOptionPane.YES_OPTION:
                        super.approveSelection();
                        return;
                     case JOptionPane.CANCEL_OPTION:
                        cancelSelection();
                        return;
                     default:
                        return;
                  }
               }
               super.approveSelection();
            }
         };
         fc.setFileFilter(new ExtensionFileFilter(".m3u", "Playlist Files (*.m3u)"));
         fc.setMultiSelectionEnabled(false);
         fc.setApproveButtonText("Create");
         fc.setDialogTitle("Playlist File");
         fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
         int ret = fc.showSaveDialog(BelvaBex.mainFrame);
         this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         if (ret == JFileChooser.CANCEL_OPTION) {
            return null;
         } else {
            toFile = fc.getSelectedFile();
            // The chooser still holds the name as typed, so the extension is appended again here
            // to match the name checked in approveSelection.
            if (toFile != null && !toFile.getName().toLowerCase().endsWith(".m3u")) {
               File vf = toFile;
               toFile = new File(vf.getParent(), vf.getName() + ".m3u");
            }
            return toFile;
         }
      }
   }

   /**
    * Appends one line per node to sb in pre-order: "# name" for a folder, and a path for a file,
    * which is absolute for mode 0 and relative to the playlist's folder otherwise. The caller
    * writes sb out. backgroundTask must not be null, because it is used for each file.
    */
   public static void writePlaylist(DefaultMutableTreeNode node, File toFile, BackgroundTask2 backgroundTask,
                                 boolean rootOnly, StringBuilder sb, int mode)
      throws IOException
   {
      // don't add the root folder representing the category
      if (!node.isRoot()) {
         Object val = node.getUserObject();
         if (val instanceof String) {
            sb.append("# ").append(val).append("\n");
         } else {
            FileRecord rec = (FileRecord)val;

            File targetFile = new File(rec.path, rec.name);
            if (mode == 0) {
               sb.append(targetFile.getAbsolutePath()).append("\n");
            } else {
               sb.append(AppUtils.relativePath(toFile.getParentFile(), targetFile)).append("\n");
            }
            backgroundTask.throwIfCancelled();
         }
      }
      // With rootOnly only the given node is written; otherwise the whole subtree is walked.
      if (!rootOnly) {
         Enumeration children = node.children();
         while(children.hasMoreElements()) {
            DefaultMutableTreeNode kid = (DefaultMutableTreeNode)children.nextElement();
            writePlaylist(kid, toFile, backgroundTask, rootOnly, sb, mode);
         }
      }
   }

   /**
    * Plots the child count of each folder directly under root; file children are left out.
    */
   public static void showCategoryChart(DefaultMutableTreeNode root) {
      int childCount = root.getChildCount();
      DefaultCategoryDataset dataset = null;
      ArrayList list = new ArrayList();
      for(int i = 0; i < childCount; i++) {
         DefaultMutableTreeNode groupNode = (DefaultMutableTreeNode)root.getChildAt(i);
         Object val = groupNode.getUserObject();
         if (val instanceof String) {
            list.add(new CategoryCount((String)val, Integer.valueOf(groupNode.getChildCount())));
         }
      }
      // Order comes from CategoryCount's compareTo.
      Collections.sort(list);
      dataset = new DefaultCategoryDataset();
      for (CategoryCount p : (ArrayList<CategoryCount>)list) {
         dataset.setValue(p.count, "", p.name);
      }
      MainPane.getInstance().showBarChart(dataset, (String)root.getUserObject());
   }

   /**
    * Shows each direct child folder's share of all their children as a percentage: counts of 3 and
    * 1 give 75 and 25. Slots for non-folder children keep a null name and 0.
    */
   public static void showPieChart(DefaultMutableTreeNode root) {
      int childCount = root.getChildCount();
      String[] names = new String[childCount];
      int[] vals = new int[childCount];
      int total = 0;
      for(int i = 0; i < childCount; i++) {
         DefaultMutableTreeNode groupNode = (DefaultMutableTreeNode)root.getChildAt(i);
         Object val = groupNode.getUserObject();
         if (val instanceof String) {
            names[i] = (String)val;
            vals[i] = groupNode.getChildCount();
            total += vals[i];
         }
      }
      DefaultPieDataset dataset = new DefaultPieDataset();
      for (int i = 0; i < childCount; i++) {
        // A total of 0 makes every share NaN, because the division is done in double.
        dataset.setValue(names[i], ((double)vals[i]) / ((double)total) * 100.0);
      }
      MainPane.getInstance().showPieChart(dataset, (String)root.getUserObject());
   }

   /**
    * Runs a continuous full-screen slide show.
    */
   public final void startSlideShow(DefaultMutableTreeNode node, FileRecord startRec, List images, boolean random) {
      // The slide show fills the screen that holds the main window.
      GraphicsDevice dev = BelvaBex.mainFrame.getGraphicsConfiguration().getDevice();

      JFrame frame = new JFrame(dev.getDefaultConfiguration());
      frame.setIconImage(AppUtils.loadIcon(this, "logo.png", "").getImage());
      frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
      frame.setUndecorated(true);
      frame.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
      frame.setBackground(Color.black);
      frame.setLayout(new BorderLayout());
      slideShowPanel = new ImagePanel(true, random);
      slideShowPanel.setPainter(ImagePanel.getInstance().getPainter());
      frame.add(slideShowPanel, BorderLayout.CENTER);
      frame.setResizable(false);
      frame.validate();
      dev.setFullScreenWindow(frame);
      // Hiding and showing the frame again refreshes the full-screen window on Oracle runtimes,
      // when BelvaBex says this is needed.
      if (BelvaBex.needsFullScreenRefresh()) {
         String vendor = System.getProperty("java.vendor");
         if (vendor.toLowerCase().indexOf("oracle") != -1) {
            frame.setVisible(false);
            frame.setVisible(true);
         }
      }
      // The pointer is hidden only in non-random mode.
      if (!random) {
         frame.setCursor(blankCursor);
      }
      // The key and mouse listeners get the same task as the tree, so they can act on the running
      // show.
      BackgroundTask2 backgroundTask = new SlideShowTask(this, new JFrame[]{BelvaBex.mainFrame}, images, node, startRec, frame, dev);

      frame.addKeyListener(new SlideShowKeyListener(this, random, backgroundTask));
      slideShowPanel.addMouseListener(new SlideShowMouseListener(this, random, backgroundTask));
      backgroundTask.start();
   }

   /**
    * Appends each FileRecord at or below node in pre-order; folder nodes and the root are skipped.
    */
   static void collectFiles(ArrayList files, DefaultMutableTreeNode node) {
      // omit the root
      if (!node.isRoot() && !(node.getUserObject() instanceof String)) {
         files.add((FileRecord)node.getUserObject());
      }

      // dump the children (subdirectories)
      for(Enumeration children = node.children(); children.hasMoreElements();) {
         DefaultMutableTreeNode kid = (DefaultMutableTreeNode)children.nextElement();
         collectFiles(files, kid);
      }
   }

   /**
    * Returns the static model, so every JTree call sees the model last set through getInstance or
    * resetModel.
    */
   @Override
   public TreeModel getModel() {
      return treeModel;
   }

   /**
    * Shows the images on the panel in a loop, forward or backward, then waits until interrupted.
    */
   static void runSlideShow(ImageTree tree, ArrayList images, BackgroundTask2 backgroundTask, ImagePanel panel,
                            FileRecord startRec) throws IOException {
      // Loops over images every slideshowDelay seconds until cancelled, then sleeps until
      // interrupted.
      int size = images.size();
      int index = 0;
      // Without a start record the loop covers the whole list; with one, it covers only startRec
      // to the end. A startRec missing from images gives -1, so the loop is skipped.
      if (startRec != null) {
         index = images.indexOf(startRec);
      }
      if (size > 0) {
         BufferedImage image = null;
         while (index >= 0 && index < size) {
            FileRecord rec = (FileRecord)images.get(index);
            // A single image is loaded and shown once and the loop ends; with more images each
            // step loads a fresh one.
            if (size > 1 || size == 1 && image == null) {
               image = loadImage(rec, null, "");
               panel.showImage(image, true, true, rec, true);
               if (size == 1) {
                  break;
               }
            }
            try {
               // The delay is multiplied as an int, in seconds.
               Thread.sleep(BelvaBex.slideshowDelay * 1000);
            } catch (InterruptedException ex) {}
            backgroundTask.throwIfCancelled();
            // forward is read on every step, so a change takes effect at the next image.
            if (tree.forward) {
               if (++index == size) {
                  // Going forward wraps to the start record: with 5 images and startRec at 2, the
                  // order is 2, 3, 4, 2, and images 0 and 1 are never shown.
                  if (startRec != null) {
                     index = images.indexOf(startRec);
                     continue;
                  }
                  index = 0;
               }
               continue;
            }
            index--;
            // Going backward stops at the same lower bound and wraps to the last image: from 2
            // with startRec at 2, the next index is 4.
            if (index < (startRec != null ? images.indexOf(startRec) : 0)) {
               index = size - 1;
            }
         }
         // Long.MAX_VALUE keeps the thread parked until it is interrupted.
         try {
            Thread.sleep(Long.MAX_VALUE);
         } catch (InterruptedException ex) {}
      }
   }
}
