package belvabex;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Specifies properties that are passed to the <CODE>Painter</CODE> to affect its output.
 */
public class PainterProps {
	/**
	 * x-coordinate of top left of viewable portion of image that is passed to the effect
	 */
	public int imageX;
	/**
	 * y-coordinate of top left of viewable portion of image that is passed to the effect
	 */
	public int imageY;
	/**
	 * width of viewable portion of image that is passed to the effect
	 */
	public int viewWidth;
	/**
	 * height of viewable portion of image that is passed to the effect
	 */
	public int viewHeight;
	/**
	 * should paint full screen
	 */
	public boolean fullScreen;
	/**
	 * is viewing window dragging
	 */
	public boolean dragging;
	/**
	 * is image zooming
	 */
	public boolean zooming;
	/**
	 * is viewing window being resized
	 */
	public boolean resizing;
	/**
	 * filename of the image being displayed
	 */
	public String file;
	/**
	 * Directory containing image being displayed
	 */
	public String dir;

	/**
	 * Reused by every getImageRect call.
	 */
	private final Rectangle imageRect = new Rectangle();

	/**
	 * Initializes the effect properties
	 */
	public void init(int ix, int iy, int width, int height, boolean fs, boolean drag, boolean zoom, boolean resize,
			String file, String dir) {
		this.imageX = ix;
		this.imageY = iy;
		this.viewWidth = width;
		this.viewHeight = height;
		this.fullScreen = fs;
		this.dragging = drag;
		this.zooming = zoom;
		this.resizing = resize;
		this.file = file;
		this.dir = dir;
	}

	/**
	 * Gets the current image rectangle that is displayed
	 */
	public Rectangle getImageRect(BufferedImage image) {
		int ix = 0;
		int iy = 0;

		// start with the full image size
		int ox = image.getWidth();
		int oy = image.getHeight();

		// calculate current size of image rectangle that is used to calculate clipped image
		if (imageX < 0) {
			ox = viewWidth;
			ix = Math.abs(imageX);
		} else {
			// For offsets of zero or more the full image width is kept.
			ox -= Math.min(imageX, 0);
		}

		if (imageY < 0) {
			oy = viewHeight;
			iy = Math.abs(imageY);
		} else {
			oy -= Math.min(imageY, 0);
		}

		if ((iy + oy) > image.getHeight()) {
			oy = image.getHeight() - iy;
		}

		// Keeps the rectangle inside the image: with width 800, imageX -300 and viewWidth 600, ix
		// is 300 and ox shrinks from 600 to 500.
		if ((ix + ox) > image.getWidth()) {
			ox = image.getWidth() - ix;
		}

		// Each call overwrites and returns the same Rectangle, so copy it to keep a value.
		imageRect.setBounds(ix, iy, ox, oy);
		return imageRect;
	}
}
