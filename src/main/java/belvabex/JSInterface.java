/*
 * Static methods that scripts call to drive the application: dialogs and status text, tree
 * building and node selection, EXIF access, external commands, xz compression of single files, and
 * scan folder settings. Calls that touch Swing run directly when already on the event dispatch
 * thread and are otherwise handed to the EventQueue, with invokeAndWait used where a result must
 * come back. buildTree, copyTree, importCatalog and refreshFile do nothing, or return false, while
 * BelvaBex.isBusy() or BelvaBex.locked is set. One static HashMap is shared by every caller of
 * getMap.
 */
package belvabex;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jfree.io.IOUtils;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZInputStream;
import org.tukaani.xz.XZOutputStream;

/**
 * User Javascript API
 */

public class JSInterface
{
    /**
     * Raw-typed map that getMap returns as is, so every script sees and changes the same instance.
     */
    private static HashMap map = new HashMap();

    /**
     * Display a message without blocking the current thread
     */
    public static void showMessage(String msg)
    {
        EventQueue.invokeLater( new ShowMessageTask(msg) );
    }

    /**
     * Request user input with a message dialog
     */
    public static String request(String msg) throws InterruptedException, InvocationTargetException
    {
        // On the dispatch thread the dialog is shown directly, because invokeAndWait throws when
        // called from that thread. Elsewhere the dialog runs on the dispatch thread and this
        // thread blocks until it returns.
        if( EventQueue.isDispatchThread() ) { return JOptionPane.showInputDialog(BelvaBex.mainFrame, msg, "JavaScript Request", JOptionPane.QUESTION_MESSAGE); }
        // One-element array through which RequestDialogTask hands the answer back to the waiting
        // thread.
        String[] response = new String[1];
        EventQueue.invokeAndWait( new RequestDialogTask(response, msg) );
        return response[0];
    }

    /**
     * Returns a shared hashmap.
     */
    public static HashMap getMap()
    {
        return map;
    }

    public static void buildTree(boolean thumb, Runnable callback)
    {
        // Does nothing while busy or locked; otherwise it builds the thumbnail tree or the normal
        // tree, passing the callback and true.
        if( BelvaBex.isBusy() ) return;
        if( !BelvaBex.locked )
        {
               if( thumb ) { BelvaBex.buildThumbTree(callback, true); }
            else { BelvaBex.buildTree(callback, true); }
        }
    }

    public static void selectNode(ScriptNode sn)
    {
        // The selection is queued on the dispatch thread, and this method returns before it
        // happens.
        EventQueue.invokeLater( new SelectNodeTask(sn) );
    }

    public static Object getNodes() throws InterruptedException, InvocationTargetException
    {
        // Same pattern as request: the tree is walked in preorder on the dispatch thread, either
        // directly or through invokeAndWait, and holder carries the array back.
        Object[] holder = new Object[1];

        if( EventQueue.isDispatchThread() )
        {
            holder[0] = toScriptNodeArray( ImageTree.preorderNodes() );
        }
        else
        {
            EventQueue.invokeAndWait( new GetNodesTask(holder) );
        }
        return holder[0];
    }

    /**
     * Wraps each element in a ScriptNode in enumeration order. Every element must be a
     * DefaultMutableTreeNode or the cast throws ClassCastException; an empty enumeration gives an
     * empty array.
     */
    static ScriptNode[] toScriptNodeArray(Enumeration e)
    {
        ArrayList<ScriptNode> list = new ArrayList<>();
        while( e.hasMoreElements() )
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
            list.add( new ScriptNode(node) );
        }
        return list.toArray( new ScriptNode[ list.size() ] );
    }

    /**
     * Execute some code in a background thread and optionally provide a callback code block to be run after the background thread has completed
     */
    public static void background(Runnable bg, Runnable callback)
    {
        // Starts a BackgroundTask owned by the main frame and returns at once.
        new BackgroundTask( new JFrame[] {BelvaBex.mainFrame}, bg, callback ).start();
    }

    public static void setExtensions(String s)
    {
        // Null, empty or whitespace-only input is stored as an empty string; any other value is
        // stored untrimmed.
        if( s == null || s.trim().length() == 0 )
        {
            s = "";
        }
        BelvaBex.fileTypes = s;
    }

    public static void setPainter(Painter p)
    {
        ImagePanel.getInstance().setPainter(p);
    }

    public static String getTagValue(String name)
    {
        return ExifPane.getInstance().getTagValue(name);
    }

    public static String[] getExifData(String directory, String filename)
    {
        List list;
        try
        {
            list = AppUtils.readExifData(new File(directory, filename));
            // The returned instance is not used; the call only makes sure getInstance has run
            // before the static buildTagList turns the raw EXIF list into tag lines.
            ExifPane.getInstance();
            list = ExifPane.buildTagList(list);
        }
        catch(IOException e)
        {
            // A read failure returns null to the script instead of throwing.
            return null;
        }
        // The cast requires buildTagList to return String elements.
        return (String[])list.toArray( new String[list.size()] );
    }

    public static void setThumbnailPainter(Painter p)
    {
        ThumbnailPanel.getInstance().setPainter(p);
    }

    public static void addCommand(String title, Command command)
    {
        BelvaBex.addCommand(title, command);
    }

    public static String[] execExifTool(String ... cmd)
    {
        try
        {
            // Returns the exiftool response lines, or null after logging when the run throws
            // IOException.
            return AppUtils.runExifTool( cmd ).response;
        }
        catch(IOException e)
        {
            Logger.getLogger(JSInterface.class.getName()).log(Level.SEVERE, null, e);
        }
        return null;
    }

    public static ExecResult execCommand(String cwd, String ... cmd)
    {
        try
        {
            File dir = null;
            // A cwd that is missing or not a directory falls back to null, which is what
            // runCommand then receives as the working directory.
            if( cwd != null
            && !(dir = new File(cwd)).isDirectory()
            ) dir = null;
            return AppUtils.runCommand( dir, cmd );
        }
        catch(IOException e)
        {
            Logger.getLogger(JSInterface.class.getName()).log(Level.SEVERE, null, e);
        }
        return null;
    }

    public static boolean xzCompress(String directory, String fileName)
    {
        try
        {
            // The output is written as directory/fileName.xz next to the source, using default
            // LZMA2 options.
            XZOutputStream out = new XZOutputStream(new FileOutputStream(new File(directory + File.separator + fileName + ".xz")), new LZMA2Options());
            FileInputStream in = null;
            try
            {
                in = new FileInputStream(directory + File.separator + fileName);

                IOUtils.getInstance().copyStreams(in, out, 4096);
            }
            finally
            {
                // Closing out in finally finishes the xz stream even when the copy fails.
                out.close();
                AppUtils.closeQuietly(in);
            }
            return true;
        }
        catch(IOException e)
        {
            Logger.getLogger(JSInterface.class.getName()).log(Level.SEVERE, null, e);
        }
        return false;
    }

    public static boolean xzDecompress(String directory, String fileName)
    {
        // Only names ending in .xz are accepted, and an existing target is never overwritten; both
        // cases return false. Example: photo.jpg.xz decompresses to photo.jpg in the same
        // directory.
        if( !fileName.endsWith(".xz") ) return false;
        try
        {
            String resultName = fileName.substring(0, fileName.lastIndexOf(".xz") );
            File resultFile;
            if( (resultFile = new File(directory + File.separator + resultName ) ).exists() )
            {
                return false;
            }

            XZInputStream in = new XZInputStream( new FileInputStream( new File(directory, fileName) ) );
            FileOutputStream out = null;
            try
            {
                out = new FileOutputStream(resultFile);

                IOUtils.getInstance().copyStreams(in, out, 4096);
            }
            catch(IOException e)
            {
                // The output is closed before the delete because an open file may not be deletable
                // on some systems. The exception is rethrown so the outer handler logs it and
                // returns false.
                AppUtils.closeQuietly(out);
                resultFile.delete(); // no partial file
                throw e;
            }
            finally
            {
                // in is closed on every path; closing out again after the catch block has closed
                // it has no further effect on a FileOutputStream.
                in.close();
                AppUtils.closeQuietly(out);
            }
            return true;
        }
        catch(IOException e)
        {
            Logger.getLogger(JSInterface.class.getName()).log(Level.SEVERE, null, e);
        }
        return false;
    }

    public static void setScanDirs(boolean recursive, String ... dirs)
    {
        ArrayList<File> list = new ArrayList<>();
        File dir;
        for(String s : dirs)
        {
            // Only paths that exist and are directories are kept. If none qualify, the previous
            // scan folders remain, but the recursive flag is set either way.
            if( (dir = new File(s) ).exists()
            && dir.isDirectory()
            ) list.add(dir);
        }
        if( list.size() > 0 )
        {
            BelvaBex.setScanDirs(list);
        }
        BelvaBex.recursive = recursive;
    }

    public static boolean copyTree(ScriptNode node, String dir)
    {
        // Returns false while busy or locked. Otherwise the export runs only when dir is an
        // existing folder, and the result is whether dir is a folder, so true means the export ran
        // without throwing.
        if( BelvaBex.isBusy() ) return false;
        if( !BelvaBex.locked )
        {
            File exportDir;
            if( (exportDir = new File(dir)).exists()
            &&   exportDir.isDirectory()
            )
            {
                try
                {
                    ImageTree.exportTree(node.treeNode, exportDir, null, false, false, false);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    return false;
                }
            }
            return exportDir.isDirectory();
        }
        return false;
    }

    public static void importCatalog()
    {
        if( BelvaBex.isBusy() ) return;
        if( !BelvaBex.locked )
        {
            // Runs only when neither busy nor locked; the three flags are passed to buildCatalog
            // unchanged.
            DBAction.buildCatalog(false, false, true);
        }
    }

    public static boolean refreshFile(String filePath, String fileName)
    {
        // Returns false at once if busy or locked. endUpdate is in finally, so it is always paired
        // with beginUpdate, even when importFile throws; in that case the error is logged and
        // false is returned.
        if( BelvaBex.isBusy()
        ||  BelvaBex.locked
        ) return false;
        File file = new File(filePath, fileName);
        try
        {
            BelvaBex.beginUpdate();
            DBAction.importFile(null, file, null);
            return true;
        }
        catch(Exception e)
        {
            Logger.getLogger(JSInterface.class.getName()).log(Level.SEVERE, null, e);
            return false;
        }
        finally
        {
            BelvaBex.endUpdate();
        }
    }

    /**
     * Display a message in the status bar
     */
    public static void setStatusText(String s, boolean clear)
    {
        // A null message is shown as an empty string, with 0 as the second argument where
        // MainPane's welcome message passes 5000.
        if( s == null ) { s = ""; }
        StatusBar.getInstance().showMessage(s, 0, clear);
    }

    /**
     * Programatically set the tags
     */
    public static void setTags(String csv)
    {
        // The comma-separated string is passed with false as the second argument.
        BelvaBex.setTags(csv, false);
    }
}
