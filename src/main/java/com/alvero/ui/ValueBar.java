/*
 * Renders a tree-table cell as a right-aligned number with optional prefix and suffix, followed by
 * a percentage of a total drawn over a proportional bar. For each cell, createComponent calls
 * bindData, which resets per-cell state and exposes the table in source while the subclass's
 * update(info) fills the state through the protected setters. getPreferredSize and paintComponent
 * then read that state, using fonts and widths computed in updateUI. Swing repaint, layout,
 * listener and property-change hooks do nothing, so changing state on this one shared instance
 * triggers no repaint or layout.
 */
package com.alvero.ui;

import com.alvero.ThreadLocalBuffers;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.CellRenderer2;
import com.alvero.treetable.SearchComponentUi;
import com.alvero.treetable.TreeTable;
import com.alvero.treetable.VerticalAlignment;
import com.alvero.ui.cell.renderer.PercentBar;
import com.alvero.deadlock.Formats;
import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.laf.DangerTheme;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;
import com.alvero.util.UnexpectedValueException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public abstract class ValueBar<T> extends JComponent implements CellRenderer2<T>, SearchComponentUi {
  /**
   * Stored by clearTotal. A total equal to this yields no percent text and no bar, yet totalSet
   * stays true, so getPreferredSize and paintComponent still reserve the percent column.
   */
  private static final long UNSET_VALUE = Long.MIN_VALUE;
  private static final String[] PERCENT_LABELS;

  static {
    // Labels "0 %" to "100 %" indexed by percent, so the usual unsigned case takes a ready string
    // instead of building one.
    PERCENT_LABELS = new String[101];
    for (int i = PERCENT_LABELS.length - 1; i >= 0; i--) {
      PERCENT_LABELS[i] = i + " %";
    }
  }

  private static final Insets ZERO_INSETS = new Insets(0, 0, 0, 0);

  private static final int GAP = 8;

  /**
   * One Dimension shared by every instance. getPreferredSize overwrites and returns it, so a
   * caller that keeps the result must copy it before the next call on any ValueBar.
   */
  private static final Dimension PREFERRED_SIZE = new Dimension();

  /**
   * Adds explicit signs to values and percents and widens the percent column to fit "+100 %".
   */
  public final boolean signed;
  private long value;
  /**
   * Overrides default representation by constant value
   */
  @Nullable private String valueText;
  /**
   * Cleared by bindData; until update sets a value, nothing is painted and measureWidth reports
   * zero.
   */
  private boolean valueSet;
  private String prefix;
  private String suffix;
  private long total;
  private boolean totalSet;
  /**
   * Whether to draw the bar behind the percent text
   */
  private boolean showBar;
  private StyledColor palette = StyledColor.DEFAULT;
  private Font valueFont;
  private FontMetrics valueMetrics;
  private boolean highlighted;
  private Font percentFont;
  private FontMetrics percentMetrics;
  /**
   * Width of the widest possible percent label, so the column has the same width on every row.
   */
  private int percentWidth;
  private int barWidth;
  /**
   * Percents below this draw no bar. Example: barWidth 40 gives (int) (100 / 40 + 0.5) = 3.
   */
  private int minBarPercent;
  /**
   * Non-null only while update runs inside bindData.
   */
  protected TreeTable<? extends T> source;

  private final ValueFormat format;

  public ValueBar() {
    this(false);
  }

  public ValueBar(boolean signed) {
    this(signed, ValueFormat.VALUE_AS_IS);
  }

  public ValueBar(ValueFormat format) {

    this(false, format);
    if (format == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
  }

  public ValueBar(boolean signed, ValueFormat format) {

    super();
    if (format == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.signed = signed;
    this.format = format;
    // Runs after signed is assigned, since updateUI measures "+100 %" or "100 %" depending on it.
    updateUI();
  }

  protected abstract void update(T info);

  public final String getPrefix() {
    return prefix;
  }

  protected final void setPrefix(String prefix) {
    // A "< 0.1" text set by setFraction drops a ≥ or ≈ prefix, so setFraction must run before
    // setPrefix for this to apply.
    if ("< 0.1".equals(valueText) && ("≥ ".equals(prefix) || "≈ ".equals(prefix))) {
      this.prefix = null;
    } else {
      this.prefix = prefix;
    }
  }

  public final boolean isValueSet() {
    return valueSet;
  }

  public final long getValue() {
    return value;
  }

  public final void setValue(long value) {
    this.value = value;
    valueText = null;
    valueSet = true;
  }

  protected final void setFraction(long numerator, long denominator) {

    // Integer quotient; a zero denominator throws ArithmeticException.
    this.value = numerator / denominator;
    valueText = null;

    // Only a fraction strictly between 0 and 1 gets a text in tenths, which then overrides the
    // formatted value. Example: 7/20 gives tenths 70 / 20 = 3, so "0.3", and 3/40 gives 30 / 40 =
    // 0, so "< 0.1". Other fractions show the integer quotient through format.
    if (numerator > 0 && numerator < denominator) {
      long tenths = (numerator * 10 / denominator);

      if (tenths < 0) {
        Asserts.fail();
      }
      if (tenths >= 10) {
        Asserts.fail();
      }
      if (tenths == 0) {
        valueText = "< 0.1"; //$NON-NLS-1$
      } else {
        valueText = "0." + tenths; //$NON-NLS-1$
      }
    }

    valueSet = true;
  }

  public final String getSuffix() {
    return suffix;
  }

  protected final void setTitle(String title) {
    // The title is kept as the suffix drawn right after the value.
    this.suffix = title;
  }

  public final boolean isTotalSet() {
    return totalSet;
  }

  protected final void setTotal(long total) {

    this.total = total;
    totalSet = true;
  }

  protected final void clearTotal() {
    setTotal(UNSET_VALUE);
  }

  private boolean isTotalUnset() {
    return total == UNSET_VALUE;
  }

  protected final void hideBar() {
    showBar = false;
  }

  public void setPalette(StyledColor palette) {
    if (palette == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.palette = palette;
  }

  public final String getValueText() {
    @Nullable final String s;

    // Explicit text from setFraction wins; otherwise the format decides. The three scaled cases
    // build the whole part by integer division, so value 12345 in MS_TO_SEC_0 puts 12 before the
    // fraction formatter's output, and HIDE_VALUE gives an empty string.
    if (valueText != null) {
      s = valueText;
    } else {
      switch (format) {
        case MS_TO_SEC_0:
          s = Formats.formatSigned(value / 1000, signed) + Formats.formatTenths(value);
          break;
        case MS_TO_SEC_000:
          s = Formats.formatSigned(value / 1000, signed) + Formats.formatFractionalSeconds(value);
          break;
        case DIVIDE_BY_10_0:
          s = Formats.formatSigned(value / 10, signed) + Formats.formatHundredths(value);
          break;
        case HIDE_VALUE:
          s = "";
          break;
        case VALUE_AS_IS:
          s = Formats.formatSigned(value, signed);
          break;
        default:
          throw new UnexpectedValueException(format);
      }
    }
    assert s != null;

    return s;
  }

  public final String getPercentText() {
    @Nullable final String s;

    if (totalSet && !isTotalUnset()) {

      final int percent;

      // A zero total counts as 100 %.
      if (total != 0) {
        percent = PercentBar.computePercent(value, total);
      } else {
        percent = 100;
      }

      // Unsigned percents from 1 to 100 come from the table; the rest are built here. Nonzero
      // percents get "+" when signed and positive, giving "+25 %" or "150 %". A zero percent with
      // a zero value is "0 %"; with a nonzero value it keeps the value's sign, as "-0 %" or, when
      // signed, "+0 %".
      if (signed || percent < 1 || percent > 100) {
        if (percent != 0 || value == 0) {
          if (percent != 0) {
            StringBuilder sb = ThreadLocalBuffers.getStringBuilder();
            if (signed && percent > 0) {
              sb.append("+"); //$NON-NLS-1$
            }
            s = sb.append(percent).append(" %").toString();
          } else {
            s = "0 %"; //$NON-NLS-1$
          }
        } else if (signed) {
          s = value < 0 ? "-0 %" : "+0 %"; //$NON-NLS-1$ //$NON-NLS-2$
        } else {
          s = value < 0 ? "-0 %" : "0 %"; //$NON-NLS-1$ //$NON-NLS-2$
        }
      } else {
        s = PERCENT_LABELS[percent];
      }
    } else {
      s = ""; //$NON-NLS-1$
    }
    assert s != null;

    return s;
  }

  @Override
  public final JComponent createComponent(CellRenderState<? extends T> state) {
    @Nullable final JComponent component;

    if (state == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    highlighted = state.selected;
    bindData(state.table, state.value);
    // The same instance is returned for every cell, so its state holds only until the next
    // createComponent call.
    component = this;
    if (component == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return component;
  }

  @Override
  public final VerticalAlignment getVerticalAlignment() {
    @Nullable final VerticalAlignment alignment;

    alignment = VerticalAlignment.FILL;
    if (alignment == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return alignment;
  }

  public final void bindData(TreeTable<? extends T> source, T info) {
    if (source == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (info == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    // Resets the flags and decorations that update may set, so a cell that sets no value paints
    // nothing and one that sets no total shows no percent.
    valueSet = false;
    totalSet = false;
    showBar = true;
    prefix = null;
    suffix = null;
    palette = StyledColor.DEFAULT;
    this.source = source;
    // The finally block clears source even when update throws, so no table reference outlives the
    // call.
    try {
      update(info);
    } finally {
      this.source = null;
    }
  }

  @Override
  public void updateUI() {
    // fonts and metrics depend on the look and feel, so recompute them here
    valueFont = Fonts.getLabelFont();
    valueMetrics = getFontMetrics(valueFont);
    percentFont =
        (Fonts.deriveStyled(
            valueFont, FlagSet.MINUS_ONE));
    percentMetrics = getFontMetrics(percentFont);
    percentWidth = percentMetrics.stringWidth(signed ? "+100 %" : "100 %");
    barWidth = 4 + percentWidth;
    minBarPercent = (int) ((((double) 100) / barWidth) + 0.5);
    super.updateUI();
    GraphicsUtils.enableTextAntialiasing(this);
  }

  @Override
  public final Dimension getPreferredSize() {
    // Width is the value block (zero without a value), plus the gap and the fixed percent column
    // when a total is set; the height is one line of the value font, with all insets zero.
    int width = ZERO_INSETS.left + measureWidth(getValueText());
    if (totalSet) {
      width += GAP;
      width += percentWidth;
    }
    width += ZERO_INSETS.right;
    PREFERRED_SIZE.width = width;
    PREFERRED_SIZE.height = ZERO_INSETS.top + valueMetrics.getHeight() + ZERO_INSETS.bottom;
    return PREFERRED_SIZE;
  }

  private int measureWidth(String valueText) {
    if (valueText == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    int result = 0;
    if (valueSet) {
      if (prefix != null) {
        result += valueMetrics.stringWidth(prefix);
      }
      result += valueMetrics.stringWidth(valueText);
      if (suffix != null) {
        result += valueMetrics.stringWidth(suffix);
      }
    }
    return result;
  }

  @Override
  protected final void paintComponent(Graphics g) {

    if (!valueSet) {
      return;
    }

    int w = getWidth();
    int h = getHeight();
    DangerTheme theme = LafTheme.DANGER;
    Color textToBarColor = theme.textColor.variant(highlighted).getColor();

    g.setFont(valueFont);

    // Layout runs right to left. The percent column and gap are reserved at the right edge, and
    // the value block, prefix through suffix, ends just before them; x becomes its left edge.
    int x = (w - ZERO_INSETS.right);
    if (totalSet) {
      x -= percentWidth + GAP;
    }
    String vText = getValueText();
    x -= measureWidth(vText);

    // Centers one line vertically and converts it to a baseline. Example: height 20, font height
    // 16 and ascent 12 give y = 2 + 12 = 14.
    int y = (h - valueMetrics.getHeight()) / 2 + valueMetrics.getAscent();
    if (prefix != null) {
      g.setColor(textToBarColor);
      GraphicsUtils.drawString(this, g, prefix, -1, x, y);
      x += valueMetrics.stringWidth(prefix);
    }

    final Color color = palette.variant(highlighted).getColor();
    if (format == ValueFormat.VALUE_AS_IS) {
      // Zero and fraction texts use the plain text color; other values use the palette color.
      if (value == 0 || valueText != null) {
        g.setColor(textToBarColor);
      } else {
        g.setColor(color);
      }

      GraphicsUtils.drawString(this, g, vText, -1, x, y);
      x += valueMetrics.stringWidth(vText);

    } else if (format == ValueFormat.MS_TO_SEC_0 || format == ValueFormat.DIVIDE_BY_10_0) {
      // Texts starting with "0." use the plain text color; others use the palette color.
      if (vText.startsWith("0.")) {
        g.setColor(textToBarColor);
      } else {
        g.setColor(color);
      }
      GraphicsUtils.drawString(this, g, vText, -1, x, y);
      x += valueMetrics.stringWidth(vText);
    } else if (format == ValueFormat.MS_TO_SEC_000) {
      // The whole part and the fraction are colored separately: "12.345" draws "12" in the palette
      // color and ".345" in the text color, while a "0" whole part uses the text color.
      int index = vText.lastIndexOf('.');
      if (index == -1) {
        Asserts.fail();
      }
      String digit = vText.substring(0, index);
      String fraction = vText.substring(index);

      Color c = "0".equals(digit) ? textToBarColor : color;
      g.setColor(c);
      GraphicsUtils.drawString(this, g, digit, -1, x, y);
      x += valueMetrics.stringWidth(digit);

      g.setColor(textToBarColor);
      GraphicsUtils.drawString(this, g, fraction, -1, x, y);
      x += valueMetrics.stringWidth(fraction);

      // Restores the whole-part color so the suffix below is drawn in it.
      g.setColor(c);
    } else if (format == ValueFormat.HIDE_VALUE) {
      Assertions.unexpected();
    } else {
      throw new UnexpectedValueException(format);
    }

    if (suffix != null) {
      GraphicsUtils.drawString(this, g, suffix, -1, x, y);
    }

    if (totalSet && !isTotalUnset()) {
      String percentText = getPercentText();
      // The percent text is right-aligned to the component's edge in the percent font.
      x = w - ZERO_INSETS.right - percentMetrics.stringWidth(percentText);
      y = (h - percentMetrics.getHeight()) / 2 + percentMetrics.getAscent();
      g.setFont(percentFont);

      final int percent;
      if (total > 0) {
        percent = PercentBar.computePercent(value, total);
      } else {
        percent = 100;
      }
      if (showBar && percent >= minBarPercent) {
        g.setColor(theme.barColor);
        // Scales the bar column by percent and rounds. Example: barWidth 40 at 50 % gives 20
        // pixels, anchored at the right edge with one pixel left free at the top and bottom.
        final int barW = (int) ((((double) barWidth) / 100 * percent) + 0.5);
        int barX = w - barW;
        g.fillRect(barX, 1, barW, h - 1 - 1);
        // Label pixels left of the bar keep the text color, and those over the bar take the bar
        // text color.
        GraphicsUtils.drawClippedString(
            this, g, percentText, -1, x, y, textToBarColor, theme.barTextColor, barX);
      } else {
        g.setColor(textToBarColor);
        GraphicsUtils.drawString(this, g, percentText, -1, x, y);
      }
    }
  }

  /**
   * Methods here that throw UnsupportedOperationException are not supported by this renderer and
   * must not be called on it.
   */
  @Override
  public void isActive() {
    throw new UnsupportedOperationException();
  }

  /**
   * Left empty, so adding the renderer to a container or removing it skips JComponent's own add
   * and remove handling.
   */
  @Override
  public final void addNotify() {}

  @Override
  public void refresh() {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void removeNotify() {}

  @Override
  public void paintBackground(Graphics graphics) {
    throw new UnsupportedOperationException();
  }

  @Override
  protected void paintBorder(Graphics graphics) {}

  @Override
  public void paintForeground(Graphics graphics) {
    throw new UnsupportedOperationException();
  }

  @Override
  protected final void paintChildren(Graphics graphics) {}

  @Override
  public void detach() {
    throw new UnsupportedOperationException();
  }

  /**
   * validate, invalidate and revalidate do nothing, so changing text or fonts on this instance
   * requests no layout.
   */
  @Override
  public final void validate() {}

  @Override
  public void layoutChildren() {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void invalidate() {}

  @Override
  public void revalidate2() {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void revalidate() {}

  @Override
  public void updateBorder() {
    throw new UnsupportedOperationException();
  }

  /**
   * Repaint requests are dropped, so state changes during rendering schedule no painting.
   */
  @Override
  public void repaint() {}

  @Override
  public void setBounds2(Rectangle rectangle) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void repaint(Rectangle rectangle) {}

  @Override
  public void handleEvent(long l, int i, int i1, int i2, int i3) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void repaint(long l, int i, int i1, int i2, int i3) {}

  @Nullable
  @Override
  public final DropTarget getDropTarget() {

    return null;
  }

  @Nullable
  @Override
  public DropTarget getDropTarget2() {
    throw new UnsupportedOperationException();
  }

  /**
   * Listeners are never registered and property changes are never fired, so font or other property
   * updates on the renderer notify nothing.
   */
  @Override
  public final void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {}

  @Override
  public void addListener(PropertyChangeListener propertyChangeListener) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {}

  @Override
  public void removeListener(PropertyChangeListener propertyChangeListener) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void firePropertyChange(final String name, boolean oldValue, boolean newValue) {}

  @Override
  protected final void firePropertyChange(final String name, Object oldValue, Object newValue) {}

  @Override
  public void firePropertyChange2(final String name, Object oldValue, Object newValue) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setFlags(String policy, boolean filtered, boolean empty) {
    throw new UnsupportedOperationException();
  }
}
