/*
 * Caches one Font and one FontMetrics per style for a single component, derived from a base font
 * that must be set first. A style is a bit set of Font.BOLD, Font.ITALIC and a private monospace
 * bit, and bit 4 is masked off before any lookup. setBaseFont clears both caches and seeds the
 * slot for the base font's own style. getFontMetrics fills an empty slot by calling getFont.
 */
package com.alvero.ui;

import com.alvero.util.Asserts;
import com.alvero.util.UnexpectedValueException;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Arrays;

import javax.swing.JComponent;

public final class ComponentFonts {

  private static final int IGNORED_STYLE_BIT = 4;
  private static final int FONT_MONO = 8;

  private final JComponent component;
  /**
   * Indexed directly by style: BOLD|ITALIC|FONT_MONO is 11, so 12 slots.
   */
  private final Font[] fontsByStyle = new Font[(Font.BOLD | Font.ITALIC | FONT_MONO) + 1];
  private final FontMetrics[] metricsByStyle = new FontMetrics[(Font.BOLD | Font.ITALIC | FONT_MONO) + 1];
  private Font baseFont;

  public ComponentFonts(JComponent component) {
    if (component == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.component = component;
  }

  public final Font getBaseFont() {
    if (baseFont == null) {
      Asserts.fail();
    }
    Font font = baseFont;
    if (font == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return font;
  }

  public void setBaseFont(Font baseFont) {
    if (baseFont == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.baseFont = baseFont;
    // Both caches are cleared together, so no font or metrics derived from the previous base font
    // survive.
    Arrays.fill(fontsByStyle, null);
    Arrays.fill(metricsByStyle, null);
    int style = baseFont.getStyle();
    fontsByStyle[style] = baseFont;
    metricsByStyle[style] = component.getFontMetrics(baseFont);
  }

  public Font getFont(int style) {
    if (baseFont == null) {
      Asserts.fail();
    }
    style &= ~IGNORED_STYLE_BIT;
    // After masking, any bit other than bold, italic or monospace is rejected; for example, 16
    // fails, while 5 becomes 1 (bold).
    if ((style & ~Font.BOLD & ~Font.ITALIC & ~FONT_MONO) != 0) throw new UnexpectedValueException(style);
    Font[] fonts = fontsByStyle;
    Font font = fonts[style];
    if (font != null) {
      return font;
    } else {
      if ((style & FONT_MONO) != 0) { // last bit marks monospace font
        // Monospace takes the Font.MONOSPACED family with the remaining bold and italic bits and
        // the base font's size; for example, style 9 gives monospaced bold.
        font = new Font(Font.MONOSPACED, style & ~FONT_MONO, baseFont.getSize());
      } else {
        font = baseFont.deriveFont(style);
      }
      fonts[style] = font;
      // Metrics are filled in the same step, so getFontMetrics can rely on getFont to populate its
      // slot.
      metricsByStyle[style] = component.getFontMetrics(font);
      if (font != null) {
        return font;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  public FontMetrics getFontMetrics(int style) {
    if (baseFont == null) {
      Asserts.fail();
    }
    style &= ~IGNORED_STYLE_BIT;
    if ((style & ~Font.BOLD & ~Font.ITALIC & ~FONT_MONO) != 0) throw new UnexpectedValueException(style);
    FontMetrics metrics = metricsByStyle[style];
    if (metrics != null) {
      return metrics;
    } else {
      getFont(style);
      metrics = metricsByStyle[style];
      if (metrics == null) {
        Asserts.fail();
      }
      if (metrics != null) {
        return metrics;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

}
