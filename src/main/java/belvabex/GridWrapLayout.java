package belvabex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * A <b>BelvaBex</b> specific layout manager that sizes components with fixed sizes and displays them in a grid layout,
 * wrapping as necessary.
 * 
 */
public final class GridWrapLayout implements LayoutManager {
	// private members
	private int hgap, vgap, cellWidth, cellHeight;

	/**
	 * Constructs a <code>GridWrapLayout</code> with fixed cell width and height
	 */
	public GridWrapLayout(int width, int height) {
		this.cellWidth = 0;
		this.cellHeight = 0;
		this.hgap = 5;
		this.vgap = 5;
		// Gaps are always 5 pixels; only the cell size comes from the caller.
		this.cellWidth = width;
		this.cellHeight = height;
	}

	/**
	 * Gets the layout height for the given width
	 */
	public final int heightForWidth(Container target, int width) {
		int nmembers = target.getComponentCount();
		int x = 0;
		int y = 0;
		Insets insets = target.getInsets();
		x = insets.left;
		y = insets.top;
		int ret = 0;

		for (int i = 0; i < nmembers; i++) {
			// Records the bottom of the current row before the wrap check, so a wrap after the
			// last cell adds no height. With no components only the bottom inset is returned.
			ret = y + cellHeight;

			x = x + hgap + cellWidth;
			// A row wraps when another cell plus a trailing gap would pass the right inset. With
			// width 100, no insets, cell width 30 and gap 5, cells sit at 0 and 35; the third
			// wraps although it would end exactly at 100.
			if (x + cellWidth + hgap > (width - insets.right)) {
				x = insets.left;
				y = y + cellHeight + vgap;
			}
		}
		return ret + insets.bottom;
	}

	/**
	 * Adds the specified component with the specified name to the layout.
	 */
	public final void addLayoutComponent(String name, Component comp) { }

	/**
	 * Removes the specified component from the layout.
	 */
	public final void removeLayoutComponent(Component comp) { }

	/**
	 * Returns the preferred dimensions for this layout given the components in the specified target container.
	 * 
	 * @param target
	 *          the component which needs to be laid out
	 * @return the preferred dimensions to layout the subcomponents of the specified container.
	 */
	public final Dimension preferredLayoutSize(Container target) {
		Dimension dim = new Dimension(0, 0);
		int x = 0;
		int y = 0;
		Insets insets = target.getInsets();
		x = insets.left;
		y = insets.top;
		int maxX = 0;
		int maxY = 0;
		// Wrapping uses the container's current width, so before it has been sized every cell gets
		// its own row.
		Dimension containerSize = target.getSize();

		int nmembers = target.getComponents().length;
		for (int i = 0; i < nmembers; i++) {
			if (x + cellWidth > maxX) {
				maxX = x + cellWidth;
			}
			maxY = y + cellHeight;

			x = x + hgap + cellWidth;
			if (x + cellWidth + hgap > containerSize.width - insets.right) {
				x = insets.left;
				y = y + cellHeight + vgap;
			}
		}
		// maxX and maxY already include the left and top insets.
		dim.setSize(maxX + insets.right, maxY + insets.bottom);
		return dim;

	}

	/**
	 * Returns the minimum dimensions needed to layout the components contained in the specified target container.
	 * 
	 * @param target
	 *          the component which needs to be laid out
	 * @return the minimum dimensions to lay out the subcomponents of the specified container.
	 * @see #preferredLayoutSize
	 */
	public final Dimension minimumLayoutSize(Container target) {
		// The minimum size is the same as the preferred size.
		return preferredLayoutSize(target);
	}

	/**
	 * Lays out the container in the specified container.
	 * 
	 * @param target
	 *          the component which needs to be laid out
	 */
	public final void layoutContainer(Container target) {
		int x = 0;
		int y = 0;
		Insets insets = target.getInsets();
		x = insets.left;
		y = insets.top;
		Dimension containerSize = target.getSize();

		Component c[];
		int nmembers = (c = target.getComponents()).length;
		for (int i = 0; i < nmembers; i++) {
			// Every component gets the same fixed cell size, whatever its own preferred size.
			c[i].setBounds(x, y, cellWidth, cellHeight);

			x = x + hgap + cellWidth;
			// Same wrap rule as the sizing methods; they must stay in step or the reported size
			// will not match the placement.
			if (x + cellWidth + hgap > containerSize.width - insets.right) {
				x = insets.left;
				y = y + cellHeight + vgap;
			}
		}

	}

}
