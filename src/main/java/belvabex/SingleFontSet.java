/*
 * Substance FontSet that makes every UI role, from control and menu to title and window title, use
 * the single font given at construction. Each getter wraps that font in a new FontUIResource,
 * which marks it as supplied by the look and feel so it can be replaced when the look and feel
 * changes.
 */
package belvabex;

import java.awt.Font;

import javax.swing.plaf.FontUIResource;

import org.pushingpixels.substance.api.fonts.FontSet;

final class SingleFontSet implements FontSet {

    private Font font;

    public SingleFontSet(Font font) {
        this.font = font;
    }

    private FontUIResource newFontResource() {
        return new FontUIResource(font);
    }

    public final FontUIResource getControlFont() {
        return this.newFontResource();
    }

    public final FontUIResource getMenuFont() {
        return this.newFontResource();
    }

    public final FontUIResource getMessageFont() {
        return this.newFontResource();
    }

    public final FontUIResource getSmallFont() {
        return this.newFontResource();
    }

    public final FontUIResource getTitleFont() {
        return this.newFontResource();
    }

    public final FontUIResource getWindowTitleFont() {
        return this.newFontResource();
    }
}
