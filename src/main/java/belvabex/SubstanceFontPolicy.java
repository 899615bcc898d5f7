/*
 * Gives Substance a font set built from the single application font, whatever look and feel or
 * defaults it is asked about.
 */
package belvabex;

import javax.swing.UIDefaults;

import org.pushingpixels.substance.api.fonts.FontPolicy;
import org.pushingpixels.substance.api.fonts.FontSet;

final class SubstanceFontPolicy implements FontPolicy {
	@Override
	public final FontSet getFontSet(String laf, UIDefaults defaults) {
        return new SingleFontSet(BelvaBex.appFont);
	}
}
