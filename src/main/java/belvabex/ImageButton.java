package belvabex;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One thumbnail: shows the file name until its icon comes; click selects, double-click opens the image,
 * right-click shows the images' menu, hovering shows a larger preview, dragging out exports the files.
 */
public final class ImageButton extends JToggleButton
        implements ActionListener, ChangeListener, MouseListener, MouseMotionListener {

    /**
     * The preview is scaled to fit 400 by 400 pixels.
     */
    private static final int PREVIEW_SIZE = 400;
    /**
     * The preview opens after the pointer rests on a button for 800 ms.
     */
    private static final int HOVER_DELAY = 800;

    /**
     * These flags are static, so one value is shared by all thumbnails.
     */
    static boolean popupOpen;        // the thumbnails' context menu is showing
    static boolean popupSuppressed;  // a mouse button went down since the pointer came in: no preview

    boolean in;                      // the pointer is over the button
    private final FileRecord record;
    private final Timer hoverTimer;
    private Point pressPoint;

    ImageButton(FileRecord rec) {
        super(rec.name);
        record = rec;
        setMargin(new Insets(2, 2, 2, 2));
        setFocusPainted(false);
        setTransferHandler(new FileExportHandler());
        // This is a one-shot timer. Entering restarts it, and exiting or pressing stops it, so
        // only an uninterrupted hover opens the preview.
        hoverTimer = new Timer(HOVER_DELAY, this);
        hoverTimer.setRepeats(false);
        addActionListener(this);
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    public final FileRecord getRecord() {
        return record;
    }

    /**
     * The larger preview ImagePopup shows, or null.
     */
    final BufferedImage loadImage() {
        try {
            BufferedImage image = ImageTree.loadImage(record, new Dimension(PREVIEW_SIZE, PREVIEW_SIZE), "");
            // A missing image or any exception gives null, and the hover then shows no preview.
            return image == null ? null : ThumbnailPanel.scaleDown(image, PREVIEW_SIZE);
        } catch (Exception e) {
            return null;
        }
    }

    // a click (the toggle has happened) or the hover timer
    public final void actionPerformed(ActionEvent e) {
        // Both clicks and the hover timer arrive here, and the event source tells them apart.
        if (e.getSource() == hoverTimer) {
            // The preview needs the pointer still inside, no menu open and no press since the
            // pointer came in.
            if (in && !popupOpen && !popupSuppressed) {
                new ImagePopup(this, BelvaBex.mainFrame).start();
            }
        } else {
            // The click's modifiers are passed on to the selection.
            ThumbnailPanel.getInstance().select(this, e.getModifiers());
        }
    }

    // the viewport moved: a visible button without its thumbnail goes to the front of the queue
    public final void stateChanged(ChangeEvent e) {
        JViewport viewport = (JViewport) e.getSource();
        // Only a button still without a thumbnail that lies inside the visible rectangle jumps the
        // queue.
        if (getIcon() == null && viewport.getViewRect().intersects(getBounds())) {
            ThumbnailPanel.getInstance().thumbQueue.moveToFront(this);
        }
    }

    public final void mouseEntered(MouseEvent e) {
        in = true;
        popupSuppressed = false;
        hoverTimer.restart();
    }

    public final void mouseExited(MouseEvent e) {
        in = false;
        hoverTimer.stop();
    }

    public final void mousePressed(MouseEvent e) {
        // Any press cancels the preview until the pointer enters again.
        popupSuppressed = true;
        hoverTimer.stop();
        // This point is kept for the drag threshold. It is cleared on release and when a drag
        // starts, so one press starts at most one drag.
        pressPoint = e.getPoint();
        // The popup trigger comes on press on some platforms and on release on others, so both
        // handlers check it.
        showMenu(e);
    }

    public final void mouseReleased(MouseEvent e) {
        pressPoint = null;
        showMenu(e);
    }

    public final void mouseClicked(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
            // A double-click selects the record's node in the tree, which shows the image.
            ImageTree.selectNode(ImageTree.findNode(record));
        }
    }

    public final void mouseDragged(MouseEvent e) {
        // A drag starts only with the left button and only past the platform's drag threshold.
        if (pressPoint != null && SwingUtilities.isLeftMouseButton(e)
                && pressPoint.distance(e.getPoint()) > DragSource.getDragThreshold()) {
            pressPoint = null;
            // An unselected button becomes selected as if plainly clicked, so the drag carries it.
            if (!isSelected()) {
                ThumbnailPanel.getInstance().select(this, 0);
            }
            // release the button without the toggle a click would make
            getModel().setArmed(false);
            getModel().setPressed(false);
            // The drag exports the files of all selected buttons as a copy.
            getTransferHandler().exportAsDrag(this, e, TransferHandler.COPY);
        }
    }

    public final void mouseMoved(MouseEvent e) {
    }

    private void showMenu(MouseEvent e) {
        if (e.isPopupTrigger()) {
            ThumbnailPanel panel = ThumbnailPanel.getInstance();
            // A popup on an unselected button selects it first. On a selected button the whole
            // selection is kept, and the menu acts on all of it.
            if (!isSelected()) {
                panel.select(this, 0);
            }
            JPopupMenu menu = MultiImagePopup.create(panel.getSelectedButtons());
            menu.addPopupMenuListener(new ImageButtonPopupListener());
            menu.show(this, e.getX(), e.getY());
        }
    }

    // the preview popup was clicked: as a click on the button
    static void selectAlone(ImageButton button) {
        ThumbnailPanel.getInstance().select(button, 0);
    }

    /**
     * Drags the selected buttons' files out.
     */
    private static final class FileExportHandler extends TransferHandler {
        @Override
        public int getSourceActions(JComponent c) {
            // Only copying is offered, so the dragged files are never moved.
            return COPY;
        }

        @Override
        protected Transferable createTransferable(JComponent c) {
            return new FileListTransferable(ThumbnailPanel.getInstance().getSelectedButtons());
        }
    }
}
