package belvabex;

import com.mortennobel.imagescaling.ResampleOp;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Shows one image (the main view's card "Image", or a slideshow): fitted to the panel, zoomed by the
 * mouse wheel, panned by dragging, with the painter drawn over it.
 */
public class ImagePanel extends JPanel implements MouseListener, ActionListener {

    // largest zoomed image kept, in pixels (it is also held to half of the free memory)
    private static final double MAX_ZOOM_PIXELS = 24000000.0;

    /**
     * This is created on first use, under the class lock.
     */
    private static ImagePanel instance;

    // zoom and pan state, shared with ImagePanelMotionHandler, ImageWheelHandler and ZoomTimerListener
    double scale = 1.0;
    boolean maxScale;
    boolean zooming, dragging;
    Point startDragPoint = new Point();
    Point endDragPoint = new Point();
    int locX, locY, imageX, imageY, scaledWidth, scaledHeight;
    Rectangle imageBounds = new Rectangle();
    double percentX = 0.5, percentY = 0.5;
    Point lastMousePoint;
    Timer zoomTimer;
    long lastMagnify;

    private final boolean slideshow;
    private BufferedImage originalImage;
    private BufferedImage currentImage;   // the original at the displayed size
    private FileRecord record;
    private boolean fullScreen, fit;
    /**
     * The painter is read once per paint into a local, so one set meanwhile never takes effect
     * halfway through a paint.
     */
    private volatile Painter painter;
    private final PainterProps props = new PainterProps();
    private boolean resizing, wasZooming, positioned;
    private int baseX, baseY;             // image position once zoomed or dragged
    private final Timer resizeTimer;

    /**
     * @param slideshow a full-screen slideshow panel (black background)
     * @param random the slideshow was started from one image (ImageTree keeps the cursor visible then)
     */
    public ImagePanel(boolean slideshow, boolean random) {
        this.slideshow = slideshow;
        setOpaque(true);
        if (slideshow) {
            setBackground(Color.BLACK);
        }
        addMouseListener(this);
        addMouseMotionListener(new ImagePanelMotionHandler(this));
        addMouseWheelListener(new ImageWheelHandler(this));

        // while the panel is resized the image is drawn scaled on the fly
        resizeTimer = new Timer(300, this);
        // Each resize restarts this timer, so resizing counts as over 300 ms after the last resize
        // event.
        resizeTimer.setRepeats(false);
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                resizing = true;
                resizeTimer.restart();
            }
        });
    }

    public static synchronized ImagePanel getInstance() {
        if (instance == null) {
            instance = new ImagePanel(false, false);
        }
        return instance;
    }

    /**
     * Shows an image (null clears the panel); may be called from any thread.
     */
    public final void showImage(final BufferedImage image, final boolean fullScreen, final boolean fit,
                                final FileRecord rec, final boolean resetZoom) {
        // Off the event thread, the call is posted again with the same arguments, so the state
        // changes only on the event thread.
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    showImage(image, fullScreen, fit, rec, resetZoom);
                }
            });
            return;
        }
        originalImage = image;
        // The cached scaled image belongs to the previous image, and the next paint rebuilds it.
        currentImage = null;
        this.fullScreen = fullScreen;
        this.fit = fit;
        record = rec;
        if (resetZoom) {
            reset();
        } else {
            repaint();
        }
    }

    /**
     * Back to scale 1, centred.
     */
    public final void reset() {
        if (zoomTimer != null) {
            zoomTimer.stop();
        }
        scale = 1.0;
        maxScale = false;
        zooming = false;
        dragging = false;
        wasZooming = false;
        positioned = false;
        repaint();
    }

    public final Painter getPainter() {
        return painter;
    }

    public final void setPainter(Painter p) {
        painter = p;
        repaint();
    }

    public final FileRecord getSelectedRecord() {
        return record;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (slideshow) {
            g.setColor(Color.BLACK);
            g.fillRect(0, 0, getWidth(), getHeight());
        } else {
            super.paintComponent(g);
        }
        BufferedImage image = originalImage;
        if (image == null || getWidth() <= 0 || getHeight() <= 0) {
            // With no image or no size, imageBounds is emptied.
            imageBounds.setBounds(0, 0, 0, 0);
            return;
        }
        layoutImage(image);

        // the zoomed image is recomputed once zooming and resizing are over
        boolean exact = currentImage != null && currentImage.getWidth() == scaledWidth
                && currentImage.getHeight() == scaledHeight;
        // While zooming or resizing, the original is drawn scaled by the graphics, not rescaled on
        // every frame.
        if (!exact && !zooming && !resizing) {
            currentImage = scaleImage(image, scaledWidth, scaledHeight);
            exact = true;
        }
        // This is a copy of the Graphics, disposed at the end, so the hints set here stay local.
        Graphics2D g2d = (Graphics2D) g.create();
        if (exact) {
            g2d.drawImage(currentImage, imageX, imageY, null);
        } else {
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2d.drawImage(image, imageX, imageY, scaledWidth, scaledHeight, null);
        }
        Painter p = painter;
        if (p != null) {
            props.init(imageX, imageY, getWidth(), getHeight(), fullScreen, dragging, zooming, resizing,
                    record == null ? null : record.name, record == null ? null : record.path);
            try {
                // The painter gets the displayed image when there is one, else the original. Its
                // runtime exceptions are printed and do not stop the paint.
                p.paint(g2d, currentImage != null ? currentImage : image, image, props);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        g2d.dispose();
    }

    /**
     * Computes the displayed size and position of the image: fitted to the panel (never enlarged),
     * times the zoom scale, kept at the point under the mouse while zooming, moved by the drag.
     */
    private void layoutImage(BufferedImage image) {
        int w = getWidth();
        int h = getHeight();
        double iw = image.getWidth();
        double ih = image.getHeight();
        // The fit factor never enlarges. For example, an 800x600 panel and a 4000x3000 image give
        // f = 0.2, so 800x600 at scale 1.
        double f = fit ? Math.min(1.0, Math.min(w / iw, h / ih)) : 1.0;
        // The cap is at least the panel's area, so zooming until the panel is filled is always
        // allowed.
        double limit = Math.max((double) w * h, maxPixels());
        if (scale > 1.0 && iw * ih * f * f * scale * scale > limit) {
            // The scale is cut so the area equals the cap, but never below 1. For example,
            // 4000x3000 at f 0.2 is 480000 px, and a 24000000 cap allows a scale of up to
            // sqrt(50), about 7.07.
            scale = Math.max(1.0, Math.sqrt(limit / (iw * ih * f * f)));
            maxScale = true;
        }
        // Each size is at least 1 pixel, so a tiny factor never yields an empty image.
        int sw = Math.max(1, (int) Math.round(iw * f * scale));
        int sh = Math.max(1, (int) Math.round(ih * f * scale));
        int x;
        int y;
        if (zooming) {
            if (!wasZooming) {
                // a zoom starts: remember the image point under the mouse
                wasZooming = true;
                // This guard skips the division before the first layout.
                if (scaledWidth > 0 && scaledHeight > 0) {
                    // The mouse's fraction across the image keeps that point under the mouse. For
                    // example, 100 px into a 400 px wide image gives 0.25.
                    percentX = (double) (locX - imageX) / scaledWidth;
                    percentY = (double) (locY - imageY) / scaledHeight;
                }
            }
            x = locX - (int) Math.round(percentX * sw);
            y = locY - (int) Math.round(percentY * sh);
        } else {
            endZoom();
            // An image that was never zoomed or dragged is centred.
            x = positioned ? baseX : (w - sw) / 2;
            y = positioned ? baseY : (h - sh) / 2;
        }
        if (dragging) {
            // During a drag the offset is the mouse movement since the press, and the base stays
            // until release.
            x += endDragPoint.x - startDragPoint.x;
            y += endDragPoint.y - startDragPoint.y;
        }
        imageX = clamp(x, sw, w);
        imageY = clamp(y, sh, h);
        scaledWidth = sw;
        scaledHeight = sh;
        imageBounds.setBounds(imageX, imageY, sw, sh);
    }

    // an image smaller than the view is centred, a larger one always covers it
    private static int clamp(int pos, int size, int view) {
        if (size <= view) {
            return (view - size) / 2;
        }
        // A larger image may move only so far that it still covers the view. For example, view 800
        // and image 1000 allow -200 to 0, while an image of 600 is always placed at 100.
        return Math.max(view - size, Math.min(0, pos));
    }

    // the zoom is over: the image stays where the zoom left it
    private void endZoom() {
        if (wasZooming) {
            wasZooming = false;
            baseX = imageX;
            baseY = imageY;
            positioned = true;
        }
    }

    private static double maxPixels() {
        Runtime rt = Runtime.getRuntime();
        // The free heap is the maximum minus what is in use. For example, 1 GB free gives 125
        // million pixels, so the 24 million cap applies.
        long free = rt.maxMemory() - (rt.totalMemory() - rt.freeMemory());
        return Math.min(MAX_ZOOM_PIXELS, free / 8.0);
    }

    /**
     * Scales an image to the given size (ResampleOp when shrinking, bilinear when enlarging).
     */
    static BufferedImage scaleImage(BufferedImage src, int w, int h) {
        if (w == src.getWidth() && h == src.getHeight()) {
            // At the same size the source itself is returned.
            return src;
        }
        // ResampleOp is used only when the width shrinks and both sides stay at least 3; otherwise
        // the bilinear path runs.
        if (w < src.getWidth() && w >= 3 && h >= 3) {
            try {
                return new ResampleOp(w, h).filter(src, null);
            } catch (RuntimeException e) {
                // an image type it cannot handle: fall through
            }
        }
        // Opaque images become RGB, and the others keep alpha as ARGB.
        BufferedImage out = new BufferedImage(w, h, src.getTransparency() == Transparency.OPAQUE
                ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        return out;
    }

    // the resize timer: resizing is over
    public final void actionPerformed(ActionEvent e) {
        resizing = false;
        repaint();
    }

    public final void mousePressed(MouseEvent e) {
        // The move cursor shows only away from scale 1.
        if (originalImage != null && scale != 1.0) {
            setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        }
    }

    // the drag (started by ImagePanelMotionHandler) ends: the image stays where it was dragged
    public final void mouseReleased(MouseEvent e) {
        setCursor(null);
        if (dragging) {
            endDragPoint.setLocation(e.getX(), e.getY());
            if (originalImage != null) {
                // The final offset is applied once more before dragging is cleared, so baseX and
                // baseY take the dropped position.
                layoutImage(originalImage);
            }
            dragging = false;
            baseX = imageX;
            baseY = imageY;
            positioned = true;
            // The release point becomes the anchor for the next zoom.
            locX = e.getX();
            locY = e.getY();
            repaint();
        }
    }

    public final void mouseClicked(MouseEvent e) {
    }

    public final void mouseEntered(MouseEvent e) {
    }

    public final void mouseExited(MouseEvent e) {
    }

    // the wheel zooms out from the maximum scale
    static void clearMaxScale(ImagePanel panel) {
        panel.maxScale = false;
    }

    // zooming ended: keep the zoomed position; the next paint recomputes the zoomed image
    static void finishZoom(ImagePanel panel) {
        panel.endZoom();
        // Dropping the cached image makes the next paint rescale at the final scale.
        panel.currentImage = null;
    }
}
