/*
 * Static font helpers for the UI. They derive sized and styled variants of a base font and cache
 * them by base font, style and size. They also lazily build a title font from a bundled TrueType
 * resource, or from the label font when loading fails, and a subtitle font from the title font.
 * Label-based fonts start from UIManager's Label.font, and text measurements come from a
 * MetricsProvider held in a static field.
 */
package com.alvero.ui;

import com.alvero.setup.ResourceLoader;
import com.alvero.util.Log;
import com.alvero.util.UnexpectedValueException;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.util.HashMap;

import javax.swing.UIManager;

public final class Fonts {

  /**
   * The shared render context that every TextLayout measurement in this package uses.
   */
  public static final FontRenderContext renderContext = new FontContext();

  private static final String OPEN_SANS_FONT = "/open-sans-condensed-v10-latin-700.ttf";

  /**
   * Maps each base font to a table indexed by bold and italic bits (0 to 3). Each entry is an
   * array indexed by point size that grows on demand.
   */
  private static final HashMap<Font, Font[][]> derivedFonts = new HashMap<Font, Font[][]>();
  private static final MetricsProvider metrics = new MetricsProvider();
  private static Font titleFont;
  private static Font subtitleFont;

  public static Font deriveStyled(Font baseFont, FlagSet flagSet) {
    if (baseFont == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (flagSet == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    int style = baseFont.getStyle();
    // The flag set's count is added to the base size; for example, a 12-point font with a count of
    // 2 gives 14.
    int size = baseFont.getSize() + flagSet.getCount();
    if (flagSet.isFirstTrue()) {
      style |= Font.BOLD;
    } else if (flagSet.isFirstFalse()) {
      style &= ~Font.BOLD;
    }
    if (flagSet.isSecondTrue()) {
      style |= Font.ITALIC;
    } else if (flagSet.isSecondFalse()) {
      style &= ~Font.ITALIC;
    }
    return deriveFont(baseFont, style, size);
  }

  public static Font deriveFont(Font baseFont, int style, int size) {
    if (baseFont == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Only values 0 to 7 pass. Bits above ITALIC are then masked off into styleKey, so 4 to 7
    // share entries with 0 to 3.
    if ((style & ~7) != 0) throw new IllegalArgumentException("wrong style: " + style);
    if (size < 0) throw new UnexpectedValueException(size);
    Font[][] value = derivedFonts.computeIfAbsent(baseFont, k -> new Font[(Font.BOLD | Font.ITALIC) + 1][]);
    int styleKey = style & (Font.BOLD | Font.ITALIC);
    Font[] sizedFonts = value[styleKey];
    // When the size array is too short, it grows to size+1 slots and keeps the existing entries.
    // For example, an array cached up to size 12 (13 slots) becomes 21 slots on a request for size
    // 20, with only slot 20 filled.
    if (sizedFonts == null || size >= sizedFonts.length) {
      Font[] array = new Font[size + 1];
      if (sizedFonts != null) {
        System.arraycopy(sizedFonts, 0, array, 0, sizedFonts.length);
      }
      Font font = baseFont.deriveFont(styleKey, size);
      array[size] = font;
      value[styleKey] = array;
      if (font == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return font;
    }
    Font font = sizedFonts[size];
    if (font == null) {
      // A slot inside the array can still be empty, because growth fills only the requested size.
      font = baseFont.deriveFont(styleKey, size);
      sizedFonts[size] = font;
      if (font != null) {
        return font;
      }
    } else if (font != null) {
      return font;
    }
    throw new IllegalStateException("Method must not return null");
  }

  public static Font getLabelFont() {
    return UIManager.getFont("Label.font");
  }

  public static Font deriveLabelFont(FlagSet flagSet) {
    if (flagSet == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return deriveStyled(getLabelFont(), flagSet);
  }

  public static synchronized Font getTitleFont() {
    // The synchronized method stops concurrent first calls from loading the font resource twice.
    if (titleFont == null || titleFont == null) {
      Font base = getLabelFont();
      Font f = null;
      try {
        f = Font.createFont(Font.TRUETYPE_FONT, ResourceLoader.openResource(OPEN_SANS_FONT));
      } catch (Throwable e) {
        Log.error("Cannot load font: " + OPEN_SANS_FONT, e);
      }
      if (f == null) {
        f = base;
      }
      // Font.createFont returns a 1-point font, so the real size comes from deriveFont; for
      // example, a 12-point label gives (int)(12 * 2.7) = 32.
      titleFont = deriveFont(f, base.getStyle(), (int) (base.getSize() * 2.7));
    }
    if (titleFont != null) {
      return titleFont;
    }
    throw new IllegalStateException("Method must not return null");
  }

  public static synchronized Font getSubtitleFont() {
    if (subtitleFont == null || subtitleFont == null) {
      Font base = getLabelFont();
      // Uses the title font's face at twice the label size, for example 24 for a 12-point label.
      // The nested getTitleFont call re-enters the same class lock, which Java allows.
      subtitleFont = deriveFont(getTitleFont(), base.getStyle(), (int) (base.getSize() * 2.0));
    }
    if (subtitleFont != null) {
      return subtitleFont;
    }
    throw new IllegalStateException("Method must not return null");
  }

  public static Font getBoldFont() {
    return deriveLabelFont(FlagSet.MINUS_ONE);
  }

  public static Font getItalicFont() {
    return deriveLabelFont(FlagSet.MINUS_TWO);
  }

  /**
   * Returns the same font as getBoldFont.
   */
  public static Font getDefaultFont() {
    return getBoldFont();
  }

  public static int getCapHeight() {
    // The cast relies on MetricsProvider.compute, which returns a TextMetrics.
    return ((TextMetrics) metrics.get()).capHeight;
  }

  public static TextMetrics getTextMetrics() {
    return (TextMetrics) metrics.get();
  }

}
