/*
 * Draws a percentage label right-aligned in a fixed-width cell. When enabled, a filled bar grows
 * leftward from the right edge in proportion to the percent, and the same label can be exported as
 * text. setValues stores the raw value and total and caches the rounded percent. getLabel turns
 * that percent into text, taking labels 0–100 from a prebuilt table and building signed, zero or
 * out-of-range labels on demand. updateUI sets the font, metrics, size and minWidth that painting
 * and sizing rely on. A total of zero or less counts as empty: nothing is painted and the label is
 * an empty string.
 */
package com.alvero.ui.cell.renderer;

import com.alvero.ThreadLocalBuffers;
import com.alvero.deadlock.Formats;
import com.alvero.export.ExportFormat;
import com.alvero.export.Renderable;
import com.alvero.treetable.SearchComponentUi;
import com.alvero.ui.FlagSet;
import com.alvero.ui.Fonts;
import com.alvero.ui.GraphicsUtils;
import com.alvero.ui.Spacing;
import com.alvero.ui.laf.DangerTheme;
import com.alvero.ui.laf.LafTheme;
import com.alvero.util.UnexpectedValueException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public final class PercentBar extends JComponent
        implements SearchComponentUi, Renderable
{

    /**
     * Index i holds "i%" for every i from 0 to 100, so plain labels in that range need no string
     * building.
     */
    private static final String[] labels;
    static {
        labels = new String[101];
        for (int i = labels.length - 1; i >= 0; --i) {
            labels[i] = i + "%";
        }
    }

    private long value;
    private long total;
    /**
     * Rounded percentage cached by setValues, and read by getLabel and paintComponent.
     */
    private int percent;
    private boolean showSign;
    private boolean showBar = true;
    private boolean highlighted;

    private Font font;
    private FontMetrics fontMetrics;
    private final Dimension size = new Dimension();
    /**
     * Smallest absolute percent whose bar would round to at least one pixel at the preferred
     * width.
     */
    private int minWidth;

    public PercentBar() {
        updateUI();
    }

    public final boolean isEmpty() {
        return total <= 0;
    }


    /**
     * The percent is computed only for a positive total, which keeps zero and negative totals out
     * of the division. For example, the setValues(-1, -1) reset in CompositeCell leaves percent at
     * 0 and the bar empty.
     */
    public final void setValues(final long value, final long total) {
        this.value = value;
        this.total = total;

        percent = 0 < total ? computePercent(value, total) : 0;
    }

    @Override
    public final void updateUI() {
        super.updateUI();

        font = Fonts.deriveStyled(Fonts.getLabelFont(), FlagSet.MINUS_ONE);

        fontMetrics = getFontMetrics(font);

        // size must be updated before minWidth, which divides by size.width.
        updateSize();

        // smallest percent that gives a bar at least one pixel wide
        minWidth = (int) (100.0D / size.width + 0.5D);

        GraphicsUtils.enableTextAntialiasing(this);
    }

    private void updateSize() {
        // The width is measured for the widest label, "+100%" with signs and "100%" without, plus
        // half a spacing unit. The height is one line of the label font.
        final int textWidth = fontMetrics.stringWidth(showSign ? "+100%" : "100%");
        size.width = Spacing.toPixels(0.5) + textWidth;
        size.height = fontMetrics.getHeight();
    }

    public final boolean isHighlighted() {
        return highlighted;
    }

    public final void setHighlighted(final boolean highlighted) {
        this.highlighted = highlighted;
    }

    public final boolean isShowSign() {
        return showSign;
    }

    public final void setShowSign(final boolean showSign) {
        // An unchanged flag returns early, so the text is not measured again.
        if (this.showSign == showSign) {
            return;
        }
        this.showSign = showSign;
        updateSize();
    }

    public final boolean isShowBar() {
        return showBar;
    }

    public final void setShowBar(final boolean showBar) {
        this.showBar = showBar;
    }

    public static int computePercent(final long value,
                                     final long total)
    {
        return Formats.percentValue(value, total, true);
    }

    public final String getLabel() {
        if (isEmpty()) {
            final String result = "";
            if (result != null) {
                return result;
            }
        }
        else {
            final int percent = this.percent;
            final boolean showSign = this.showSign;

            // The table is used only for unsigned labels from 1 to 100. Every other case is built
            // here. For example, percent 42 without a sign gives labels[42], 7 with a sign gives
            // "+7%", 150 gives "150%" and -5 gives "-5%".
            if (showSign || 1 > percent || percent > 100) {
                if (percent != 0) {
                    StringBuilder res = ThreadLocalBuffers.getStringBuilder();
                    if (showSign && 0 < percent) {
                        res.append('+');
                    }
                    final String result = res.append(percent).append('%').toString();
                    if (result != null) {
                        return result;
                    }
                }
                else if (value != 0L) {
                    // The percent rounded to 0 but value is not zero, so the label keeps the sign
                    // of value, for example "-0%" for a negative value and "+0%" for a positive
                    // one when signs are shown.
                    final String result;
                    if (showSign) {
                        result = value < 0 ? "-0%" : "+0%";
                    }
                    else {
                        result = value < 0 ? "-0%" : "0%";
                    }
                    if (result != null) {
                        return result;
                    }
                }
                else {
                    final String result = "0%";
                    if (result != null) {
                        return result;
                    }
                }
            }
            else {
                final String result = labels[percent];
                if (result != null) {
                    return result;
                }
            }
        }
        // Every branch above returns a non-null string, so this throw is reached only if that
        // stops being true.
        throw new IllegalStateException("Method must not return null");
    }

    @Override
    public Dimension getPreferredSize() {
        // Returns the shared size field itself, which updateSize rewrites in place.
        return size;
    }

    @Override
    protected void paintComponent(final Graphics rawGraphics) {
        if (isEmpty()) {
            return;
        }

        final String text = getLabel();

        final int width = getWidth();
        final int height = getHeight();

        final int textRight = width - fontMetrics.stringWidth(text);
        // Centres the line vertically by placing the baseline one ascent below the top of the
        // centred text box, for example height 20, font height 14 and ascent 11 give (20 - 14) / 2
        // + 11 = 14.
        final int textY = (height - fontMetrics.getHeight()) / 2 + fontMetrics.getAscent();

        rawGraphics.setFont(font);

        final DangerTheme theme = LafTheme.DANGER;
        // The text colour variant follows highlighted, which CompositeCell sets from the row's
        // selection.
        final Color textColor = theme.textColor.variant(highlighted).getColor();

        // The bar is drawn only when it is enabled and at least one pixel wide, judged against
        // minWidth. Otherwise only the text is drawn, in textColor.
        if (showBar && minWidth <= Math.abs(percent)) {
            rawGraphics.setColor(theme.barColor);

            // The bar width is the percent share of the current width, rounded. For example, width
            // 60 and 25% give (int)(15.0 + 0.5) = 15, so encodedX is 45 and the bar covers the
            // rightmost 15 pixels.
            final int encodedWidth = (int) (width / 100.0D * percent + 0.5D);
            final int encodedX = width - encodedWidth;

            rawGraphics.fillRect(encodedX, 0, encodedWidth, height);

            // Both the normal text colour and theme.barTextColor are passed, together with the
            // bar's left edge encodedX.
            GraphicsUtils.drawClippedString(
                this,
                rawGraphics,
                text,
                -1,
                textRight,
                textY,
                textColor,
                theme.barTextColor,
                encodedX
            );
        }
        else {
            rawGraphics.setColor(textColor);

            GraphicsUtils.drawString(
                this,
                rawGraphics,
                text,
                -1,
                textRight,
                textY
            );
        }
    }

    @Override
    public final void appendText(final ExportFormat format,
                                 final StringBuilder text)
    {
        if (format == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (text == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        // TXT is the only format this bar exports, and CSV and all other formats throw.
        switch (format) {
            case CSV:
                throw new UnexpectedValueException(format);

            case TXT:
                appendLabel(text);
                break;

            default:
                throw new UnexpectedValueException(format);
        }
    }

    @Override
    public int getOffset() {
        // This component has no offset, and any call fails.
        throw new UnsupportedOperationException();
    }

    private void appendLabel(final StringBuilder text) {
        if (text == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        text.append(getLabel());
    }

    //
    // no-op overrides
    //

    @Override
    public void addNotify() {}
    @Override
    public void removeNotify() {}
    @Override
    public void isActive() {}
    @Override
    public void detach() {}
    @Override
    public void paintBackground(Graphics g) {}
    @Override
    protected void paintBorder(Graphics g) {}
    @Override
    public void updateBorder() {}
    @Override
    public void paintForeground(final Graphics g) {}
    @Override
    public void layoutChildren() {}
    @Override
    public void validate() {}
    @Override
    public void invalidate() {}
    @Override
    public void revalidate() {}
    @Override
    public void revalidate2() {}
    @Override
    public void repaint() {}
    @Override
    public void repaint(long time, int eventId, int x, int y, int eventCount) {}
    @Override
    public void repaint(Rectangle rc) {}
    @Override
    public void handleEvent(long time, int eventId, int x, int y, int eventCount) {}
    @Override
    public void refresh() {}
    @Override
    public void addListener(PropertyChangeListener listener) {}
    @Override
    public void removeListener(PropertyChangeListener listener) {}
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {}
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {}
    @Override
    public void firePropertyChange2(String name, Object oldValue, Object newValue) {}
    @Override
    public void firePropertyChange(String name, boolean oldValue, boolean newValue) {}
    @Override
    protected void firePropertyChange(String name, Object oldValue, Object newValue) {}
    @Override
    public void setBounds2(Rectangle r) {}
    @Override
    public DropTarget getDropTarget2() {
        return null;
    }
    @Override
    public void setFlags(String keyDown, boolean oldValue, boolean newValue) {}
    @Override
    public synchronized DropTarget getDropTarget() {
        return null;
    }
    /**
     * This component paints no children.
     */
    @Override
    protected void paintChildren(Graphics _g) {}
}
