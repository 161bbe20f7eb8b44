/*
 * Measures the label font with TextLayout and packs its cap height, line height and space width
 * into TextMetrics. This class is the compute step of the Lazy holder that Fonts uses.
 */
package com.alvero.ui;

import com.alvero.Natives;
import com.alvero.ui.laf.LafTheme;
import com.alvero.util.Lazy;
import com.alvero.util.Log;

import java.awt.Font;
import java.awt.font.TextLayout;

import javax.swing.UIManager;

final class MetricsProvider extends Lazy {

  MetricsProvider() {}

  protected TextMetrics computeMetrics() {
    TextLayout glyphs = new TextLayout("0123456789%BKMSHDhms", Fonts.getLabelFont(), Fonts.renderContext);
    // The bounding height is rounded to the nearest pixel and then one is added; for example, 9.6
    // gives 10 + 1 = 11.
    int capHeight = (int) (glyphs.getBounds().getHeight() + 0.5) + 1;

    Font font = UIManager.getFont("Label.font");
    String fontTestString = "AaBbCcDdEeFfGgHhJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZz0123456789";
    int lineHeight = (int) (new TextLayout(fontTestString, font, Fonts.renderContext).getBounds().getHeight() + 0.5) + 1;

    TextLayout withSpace = new TextLayout("a a", font, Fonts.renderContext);
    TextLayout withoutSpace = new TextLayout("aa", font, Fonts.renderContext);
    double w1 = withSpace.getBounds().getWidth();
    double w2 = withoutSpace.getBounds().getWidth();
    // The width of a space is the difference between "a a" and "aa", rounded; for example, 15.2 -
    // 11.9 = 3.3 gives 3.
    int space = (int) (w1 - w2 + 0.5);
    // A width of zero or less would be rejected by TextMetrics. Unless the system property checked
    // below is "true", the process exits; otherwise 4 pixels is used.
    if (space <= 0) {
      Log.error("invalid space=" + space + " w1=" + w1 + " w2=" + w2 + " font=" + font);
      if (!"true".equals(System.getProperty("yk.ignore.bad.font"))) {
        String err = "UI cannot run on this system: font settings are invalid";
        Log.error(err);
        System.out.println("Error: " + err + ". Please send the log file " + Natives.getLogFilePath() + " to support@vendor.example");
        System.exit(1);
      }
      space = 4;
    }

    TextMetrics textMetrics = new TextMetrics(capHeight, lineHeight, space);
    if (textMetrics == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return textMetrics;
  }

  @Override
  protected Object compute() {
    TextMetrics textMetrics = computeMetrics();
    if (textMetrics == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return textMetrics;
  }
}
