/*
 * Renders each EXIF list cell through Substance's default renderer, then gives the cell a bold
 * form of the list's font when its value is one of two fixed header strings.
 */
package belvabex;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JList;

import org.pushingpixels.substance.api.renderers.SubstanceDefaultListCellRenderer;

/**
 * Cell renderer of the EXIF lists: Substance's default, the header lines in bold.
 */
final class SubstanceListRenderer extends SubstanceDefaultListCellRenderer
{
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean selected, boolean hasFocus)
    {
        // The superclass must run first because it sets up this one reused component for the
        // value; the bold font is applied on top of that.
        super.getListCellRendererComponent(list, value, index, selected, hasFocus);
        // Calling equals on the literal handles a null value, which simply stays plain.
        if ("---- BelvaBex ----".equals(value) || "-User".equals(value))
        {
            setFont(list.getFont().deriveFont(Font.BOLD));
        }
        return this;
    }
}
