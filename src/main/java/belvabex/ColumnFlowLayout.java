/*
 * Lays out components in columns, top to bottom and then left to right, with every cell sized to
 * the first component's preferred size.
 */
package belvabex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public final class ColumnFlowLayout
implements LayoutManager
{
    public final void addLayoutComponent(final String name, final Component comp)
    {
    }

    public final void removeLayoutComponent(final Component comp)
    {
    }

    /**
     * One column tall enough for all items: the first item's width, and its height times the
     * count. An empty container gives 0 by 0, and insets are not added.
     */
    public final Dimension preferredLayoutSize(final Container parent)
    {
        final Dimension dim = new Dimension(0, 0);
        if (parent.getComponents().length > 0)
        {
            final Dimension d = parent.getComponent(0).getPreferredSize();
            dim.setSize(d.width, d.height * (parent.getComponentCount()));
        }
        return dim;
    }

    public final Dimension minimumLayoutSize(final Container parent)
    {
        return this.preferredLayoutSize(parent);
    }

    public final void layoutContainer(final Container parent)
    {
        // Items after the first are forced to the first one's size. Columns continue past the
        // right edge when the container is too narrow.
        if (parent.getComponentCount() > 0)
        {
            final Insets insets = parent.getInsets();
            final Dimension parentDim = parent.getSize();
            int x = insets.left;
            int y = insets.top;
            final Dimension itemDim = parent.getComponent(0).getPreferredSize();
            for (Component cmp : parent.getComponents())
            {
                // Example: items 20 high, insets 0, container 50 high. Items go at y 0 and 20;
                // after the second, y is 40 and 40+20 > 50, so the third starts a new column at y
                // 0.
                cmp.setBounds(x, y, itemDim.width, itemDim.height);
                // start a new column when the next item would not fit below
                if ((y += itemDim.height) + itemDim.height > parentDim.height - insets.bottom)
                {
                    y = insets.top;
                    x += itemDim.width;
                }
            }
        }
    }
}
