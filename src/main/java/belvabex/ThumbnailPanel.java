package belvabex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The thumbnail view (main view's card "Thumb"): one ImageButton per image of the selected group, laid out by
 * a GridWrapLayout; ThumbnailWorkerThreads load the thumbnails, through a disk cache under BelvaBex.thumbnailDir.
 */
public final class ThumbnailPanel extends JPanel {

    static final int SIZE = 140;              // largest side of a thumbnail
    /**
     * Each button gets a 160 x 160 cell, 20 px more than the largest thumbnail side.
     */
    private static final int CELL = SIZE + 20;
    private static final int GAP = 5;         // GridWrapLayout's gap
    private static final int WORKERS = 3;

    private static ThumbnailPanel instance;

    final PoisonQueue thumbQueue = new PoisonQueue();
    /**
     * Set by a worker on OutOfMemoryError and cleared only in showNodes, once the memory cache has
     * been emptied.
     */
    volatile boolean lowMem;
    JScrollPane scrollPane;
    private GridPanel buttonPanel;
    private ArrayList buttons = new ArrayList();
    private volatile boolean active;
    private volatile Painter painter;
    private ImageButton anchor;               // last button clicked, start of a Shift range

    private ThumbnailPanel() {
        super(new BorderLayout());
        buttonPanel = new GridPanel();
        scrollPane = new JScrollPane(buttonPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        add(scrollPane, BorderLayout.CENTER);
        for (int i = 0; i < WORKERS; i++) {
            // only the first worker watches the memory
            ThumbnailWorkerThread worker = new ThumbnailWorkerThread(this, "Thumbnail Worker " + i, i);
            // Daemon workers do not keep the JVM running after the windows close.
            worker.setDaemon(true);
            worker.start();
        }
    }

    public static synchronized ThumbnailPanel getInstance() {
        if (instance == null) {
            instance = new ThumbnailPanel();
        }
        return instance;
    }

    /**
     * Shows a button for each image node (group nodes are skipped) and starts loading their thumbnails;
     * parent is the group node whose children they are.
     */
    public final void showNodes(List nodes, DefaultMutableTreeNode parent) {
        // Deactivating first makes workers that are still holding old buttons return without
        // loading them.
        setActive(false);
        if (lowMem) {
            // a new folder starts afresh once the cached thumbnails are freed
            synchronized (BelvaBex.thumbnails) {
                BelvaBex.thumbnails.clear();
            }
            lowMem = false;
        }
        JViewport viewport = scrollPane.getViewport();
        // Removing the listeners means old buttons no longer react to scrolling and are no longer
        // held by the viewport.
        for (Object o : buttons) {
            viewport.removeChangeListener((ImageButton) o);
        }
        buttons = new ArrayList();
        anchor = null;
        buttonPanel.removeAll();
        for (Object o : nodes) {
            Object val = ((DefaultMutableTreeNode) o).getUserObject();
            if (val instanceof FileRecord) {
                FileRecord rec = (FileRecord) val;
                ImageButton button = new ImageButton(rec);
                BufferedImage image = cachedImage(rec);
                // A cached thumbnail is shown at once. Only buttons still missing one listen to
                // the viewport.
                if (image != null) {
                    button.setText(null);
                    button.setIcon(new ImageIcon(image));
                } else {
                    viewport.addChangeListener(button);
                }
                buttons.add(button);
                buttonPanel.add(button);
            }
        }
        buttonPanel.revalidate();
        buttonPanel.repaint();
        viewport.setViewPosition(new Point(0, 0));
        // Reactivated only after every button has been added, so all the missing thumbnails are
        // queued.
        setActive(true);
    }

    /**
     * Starts or stops the loading of the thumbnails still missing.
     */
    public final void setActive(boolean on) {
        active = on;
        // The queue is reset in both directions. When switching on, every button still without an
        // icon is queued again.
        thumbQueue.reset();
        if (on) {
            ArrayList pending = new ArrayList();
            for (Object o : buttons) {
                if (((ImageButton) o).getIcon() == null) {
                    pending.add(o);
                }
            }
            thumbQueue.enqueueAll(pending);
        }
    }

    /**
     * The painter drawn over new thumbnails (callers clear BelvaBex.thumbnails).
     */
    public final void setPainter(Painter p) {
        painter = p;
    }

    public final List getSelectedButtons() {
        ArrayList selected = new ArrayList();
        for (Object o : buttons) {
            if (((ImageButton) o).isSelected()) {
                selected.add(o);
            }
        }
        return selected;
    }

    /**
     * Selects a button as a click with the given ActionEvent modifiers does: alone, Ctrl/Meta (the button
     * has toggled itself) or Shift (the range from the last click) add to the selection.
     */
    final void select(ImageButton button, int modifiers) {
        // Shift selects every button from the anchor to this one, inclusive and in either
        // direction, without deselecting others or moving the anchor. For example, anchor 7 and
        // click 3 select 3 to 7. The button must be one of the current buttons.
        if ((modifiers & ActionEvent.SHIFT_MASK) != 0 && anchor != null && buttons.contains(anchor)) {
            int from = buttons.indexOf(anchor);
            int to = buttons.indexOf(button);
            for (int i = Math.min(from, to); i <= Math.max(from, to); i++) {
                ((ImageButton) buttons.get(i)).setSelected(true);
            }
            return;
        }
        // A plain click leaves only this button selected. Ctrl or Meta keep the others as they
        // are.
        if ((modifiers & (ActionEvent.CTRL_MASK | ActionEvent.META_MASK)) == 0) {
            for (Object o : buttons) {
                ((ImageButton) o).setSelected(o == button);
            }
        }
        anchor = button;
    }

    /**
     * Loads a button's thumbnail (worker threads): memory cache, disk cache, else the image itself.
     */
    final void loadThumbnail(ImageButton button) {
        // Checked again here because a worker may dequeue a button after showNodes has switched
        // loading off.
        if (!active) {
            return;
        }
        FileRecord rec = button.getRecord();
        try {
            BufferedImage image = cachedImage(rec);
            if (image == null) {
                File cacheFile = cacheFile(rec);
                boolean useCache = AppPrefs.getInstance().isUseCache();
                if (useCache && cacheFile.exists()) {
                    image = ImageIO.read(cacheFile);
                }
                if (image == null) {
                    image = ImageTree.loadImage(rec, new Dimension(SIZE, SIZE), "");
                    if (image == null) {
                        // A null image means the file could not be read, so the button keeps
                        // showing its name.
                        return;
                    }
                    image = scaleDown(image, SIZE);
                    // The disk cache stores the scaled image without the painter. The painter is
                    // applied after every load, so changing it needs no new disk files.
                    if (useCache) {
                        // The two-level cache directory may not exist yet.
                        cacheFile.getParentFile().mkdirs();
                        ImageIO.write(image, "jpg", cacheFile);
                    }
                }
                image = applyPainter(image, rec);
                synchronized (BelvaBex.thumbnails) {
                    // The key is the absolute path, the same one cachedImage looks up.
                    BelvaBex.thumbnails.put(new File(rec.path, rec.name).getAbsolutePath(), image);
                }
            }
            // The icon is set on the event thread.
            EventQueue.invokeLater(new ThumbnailButtonIcon(button, image));
        } catch (OutOfMemoryError e) {
            // Out of memory only sets lowMem. The button stays without an icon, and the memory
            // cache is emptied at the next showNodes.
            enterLowMemory(this);
        } catch (Exception e) {
            // unreadable: the button keeps showing the file name
            System.out.println("Thumbnail of " + rec.name + ": " + e);
        }
    }

    private static BufferedImage cachedImage(FileRecord rec) {
        synchronized (BelvaBex.thumbnails) {
            return (BufferedImage) BelvaBex.thumbnails.get(new File(rec.path, rec.name).getAbsolutePath());
        }
    }

    // the cache file of a record, as DBAction.deleteCachedThumbnail deletes it
    private static File cacheFile(FileRecord rec) {
        // The directories come from the low byte and then the second byte of the hash. For
        // example, hash 0x12345678 gives thumbnailDir + "78" + separator + "56", so thumbnailDir
        // must end with a separator.
        int n = (rec.path + File.separator + rec.name).hashCode();
        return new File(BelvaBex.thumbnailDir + String.format("%02x", n & 0xFF) + File.separator
                + String.format("%02x", n >> 8 & 0xFF), rec.name);
    }

    private BufferedImage applyPainter(BufferedImage image, FileRecord rec) {
        // The field is read once because it is volatile and may change during this call.
        Painter p = painter;
        if (p == null) {
            return image;
        }
        // The painter draws on a copy. It gets the unscaled-by-painter image as its source and
        // leaves that image as it is.
        BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = copy.createGraphics();
        g.drawImage(image, 0, 0, null);
        PainterProps props = new PainterProps();
        props.init(0, 0, copy.getWidth(), copy.getHeight(), false, false, false, false, rec.name, rec.path);
        try {
            p.paint(g, copy, image, props);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        g.dispose();
        return copy;
    }

    /**
     * Scales an image down to fit max x max (never enlarged), as an RGB image JPEG can hold.
     */
    static BufferedImage scaleDown(BufferedImage image, int max) {
        // For example, 4000 x 3000 with max 140 gives r 0.035 and 140 x 105. A 100 x 50 image
        // keeps r 1 and is never enlarged.
        double r = Math.min(1.0, Math.min((double) max / image.getWidth(), (double) max / image.getHeight()));
        // At least 1 px: 10000 x 20 would otherwise round its height 0.28 down to 0.
        int w = Math.max(1, (int) Math.round(image.getWidth() * r));
        int h = Math.max(1, (int) Math.round(image.getHeight() * r));
        image = ImagePanel.scaleImage(image, w, h);
        if (image.getType() == BufferedImage.TYPE_INT_RGB) {
            return image;
        }
        BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        // Transparent pixels become white, since a JPEG has no alpha.
        g.drawImage(image, 0, 0, Color.WHITE, null);
        g.dispose();
        return rgb;
    }

    // low memory: the workers stop loading
    static void enterLowMemory(ThumbnailPanel panel) {
        panel.lowMem = true;
    }

    /**
     * The panel of buttons: as wide as the viewport, as high as its rows.
     */
    private static final class GridPanel extends JPanel implements Scrollable {
        private final GridWrapLayout layout = new GridWrapLayout(CELL, CELL);

        GridPanel() {
            setLayout(layout);
        }

        @Override
        public Dimension getPreferredSize() {
            // It takes the viewport's width, so the buttons wrap at the visible width.
            int width = getParent() instanceof JViewport ? getParent().getWidth() : getWidth();
            // GridWrapLayout lays out one gap narrower than heightForWidth counts
            return new Dimension(width, layout.heightForWidth(this, width - GAP));
        }

        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction) {
            // Scrolls 40 px per unit step. A block step is a page less one row, but at least one
            // row.
            return CELL / 4;
        }

        public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction) {
            return Math.max(CELL, visible.height - CELL);
        }

        public boolean getScrollableTracksViewportWidth() {
            // Tracking the width only means there is no horizontal scrolling, while the rows
            // scroll vertically.
            return true;
        }

        public boolean getScrollableTracksViewportHeight() {
            return false;
        }
    }
}
