package belvabex;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Implemented by image effect classes. In order to implement an effect you must implement the <CODE>paint</CODE>
 * method.
 * 
 */
public interface Painter {
	/**
	 * Paints an effect on the given graphics context
	 * 
	 * @param g2d
	 *          graphics context to effect
	 * @param currentImage
	 *          current image
	 * @param originalImage
	 *          original image
	 * @param props
	 *          effect properties
	 */
	public void paint(Graphics2D g2d, BufferedImage currentImage, BufferedImage originalImage, PainterProps props);
}
