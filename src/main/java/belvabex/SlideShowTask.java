/*
 * Runs a slideshow on a background thread and tears down its full-screen window when it ends.
 * doInBackground records its thread in tree.slideShowThread, picks the FileRecords to show and
 * hands them to ImageTree.runSlideShow. stop, called by the slideshow's key and mouse listeners,
 * cancels the task and interrupts that thread. onSuccess and onError both leave full-screen mode
 * and dispose the frame.
 */
package belvabex;

import java.awt.GraphicsDevice;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;

import lorbefen.UserCancelException;

/** runs a full-screen slideshow (ImageTree.startSlideShow) until a key or click stops it */
final class SlideShowTask extends BackgroundTask2 {
    private ImageTree tree;
    private List images;
    private DefaultMutableTreeNode node;
    private FileRecord startRec;
    private JFrame frame;
    private GraphicsDevice dev;

    /** images: image buttons, or null for the files of node (of its group when node is a file) */
    SlideShowTask(ImageTree tree, JFrame[] frames, List images, DefaultMutableTreeNode node,
            FileRecord startRec, JFrame frame, GraphicsDevice dev) {
        super(frames);
        this.tree = tree;
        this.images = images;
        this.node = node;
        this.startRec = startRec;
        this.frame = frame;
        this.dev = dev;
    }

    /** stops the show: SlideShowKeyListener, SlideShowMouseListener */
    static void stop(ImageTree tree, BackgroundTask2 task) {
        // Both the cancel flag and an interrupt are set. When no thread is recorded, as before
        // doInBackground starts or after it ends, only the cancel flag is set.
        task.cancel();
        Thread thread = tree.slideShowThread;
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    protected Object doInBackground() throws IOException {
        tree.slideShowThread = Thread.currentThread();
        // Each show starts going forward; the arrow keys change the direction while it runs.
        tree.forward = true;
        try {
            throwIfCancelled();
            ArrayList records = new ArrayList();
            if (images != null) {
                for (ImageButton ib : (List<ImageButton>) images) {
                    records.add(ib.getRecord());
                }
            } else if (node.getUserObject() instanceof FileRecord && node.getParent() != null) {
                // A file node with a parent stands for its parent's group, so its sibling files
                // are shown too.
                ImageTree.collectFiles(records, (DefaultMutableTreeNode) node.getParent());
            } else {
                ImageTree.collectFiles(records, node);
            }
            ImageTree.runSlideShow(tree, records, this, tree.slideShowPanel, startRec);
        } finally {
            tree.slideShowThread = null;
            Thread.interrupted(); // a late stop must not reach the next task on this thread
        }
        return null;
    }

    @Override
    protected void onSuccess(Object result) {
        leaveFullScreen();
    }

    @Override
    protected void onError(Throwable e) {
        leaveFullScreen();
        if (!(e instanceof UserCancelException)) {
            AppUtils.showError(e, null);
        }
    }

    private void leaveFullScreen() {
        dev.setFullScreenWindow(null);
        frame.dispose();
    }
}
