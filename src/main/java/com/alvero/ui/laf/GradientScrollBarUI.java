/*
 * Scroll bar look that hides the arrow buttons, gives the whole inner area to the track, and
 * paints the thumb as a rounded gradient with a border. One animator is created per scroll bar,
 * and both color transitions are built on it. setThumbRollover moves the animator between idle and
 * hover, and the animator's repaint step calls back into repaintThumb. Layout reads the current
 * scroll value through reflection on BasicScrollBarUI.
 */
package com.alvero.ui.laf;

import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

public final class GradientScrollBarUI extends BasicScrollBarUI {
    /**
     * Animator for this scroll bar. setThumbRollover drives it, and its repaint callback lands in
     * repaintThumb.
     */
    private final Animator repaintModel;
    private final ColorPairTransition thumbGradient;
    private final ColorTransition thumbBorderColor;

    public GradientScrollBarUI(JScrollBar scrollbar) {
        if (scrollbar == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // The model has to exist before the two transitions, because both are constructed on it.
        repaintModel = new ScrollBarRepaintModel(this, scrollbar);
        // The border color pairs the theme's idle thumb color with its hover color. The gradient
        // below does the same with color pairs.
        thumbBorderColor = new ColorTransition(repaintModel, LafTheme.SCROLL_BAR.thumbIdle, LafTheme.SCROLL_BAR.thumbHover);
        thumbGradient = new ColorPairTransition(repaintModel, LafTheme.SCROLL_BAR.thumbColors, LafTheme.SCROLL_BAR.thumbHoverColors);
    }

    public static ComponentUI createUI(JComponent c) {
        if (c == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Any component that is not a JScrollBar fails here with a ClassCastException.
        return new GradientScrollBarUI((JScrollBar) c);
    }

    @Override
    protected void installComponents() {
        super.installComponents();

        // do not show increment/decrement buttons
        incrButton.setVisible(false);
        decrButton.setVisible(false);
    }

    @Override
    protected void setThumbRollover(boolean active) {
        // Returns early when the rollover state is unchanged, so animateTo runs only on a real
        // switch between idle and hover.
        boolean rolloverChanged = isThumbRollover() != active;
        if (!rolloverChanged) {
            return;
        }

        // The base class is updated first, so isThumbRollover already reports the new state once
        // the animation starts.
        super.setThumbRollover(active);
        repaintModel.animateTo(active);
    }

    private int getScrollValue(JScrollBar scrollbar) {
        if (scrollbar == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        try {
            // Looks up a non-public BasicScrollBarUI method and makes it accessible on every call.
            // Any reflective failure is rethrown unchecked, so layout fails instead of using a
            // guessed value.
            Method method = BasicScrollBarUI.class.getDeclaredMethod("getValue", JScrollBar.class);
            method.setAccessible(true);
            return (Integer) method.invoke(this, scrollbar);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void layoutVScrollbar(JScrollBar sb) {
        if (sb == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        Insets sbInsets = sb.getInsets();
        // The track covers the whole area inside the insets, so no space is reserved for the
        // hidden arrow buttons.
        trackRect.setBounds(sbInsets.left, sbInsets.top,
                sb.getWidth() - (sbInsets.left + sbInsets.right),
                sb.getHeight() - (sbInsets.top + sbInsets.bottom));

        double vmin = sb.getMinimum();
        double vextent = sb.getVisibleAmount();
        double vrange = sb.getMaximum() - vmin;
        double sv = getScrollValue(sb);
        int tm = trackRect.height;
        // Thumb length is the track length times the visible fraction, clamped to the min/max
        // thumb size. An empty range gives the maximum size. Example: track 200, extent 20, range
        // 100 gives 40 before clamping.
        int ts = Math.min(Math.max(vrange <= 0.0 ? getMaximumThumbSize().height : (int) (tm * (vextent / vrange)),
                getMinimumThumbSize().height), getMaximumThumbSize().height);
        // Default position puts the thumb flush against the bottom end. It is kept when the value
        // is at or past maximum minus extent.
        int tb = sb.getHeight() - sbInsets.bottom - ts;

        if (sv < sb.getMaximum() - sb.getVisibleAmount()) {
            // Position is proportional to the value within the scrollable span. Example: track
            // 200, thumb 40, min 0, range 100, extent 20, value 40 gives (int)(0.5 + 160 * 0.5) =
            // 80, plus the top inset.
            tb = (int) (0.5 + (float) (tm - ts) * ((sv - vmin) / (vrange - vextent))) + sbInsets.top;
        }

        // When the whole range is visible, the thumb length becomes 0, so no thumb shows. Its
        // position is still the one computed above.
        if (sb.getMinimum() + vextent >= sb.getMaximum()) {
            ts = 0;
        }
        // The thumb spans the full track width.
        setThumbBounds(sbInsets.left, tb, trackRect.width, ts);
    }

    @Override
    protected void layoutHScrollbar(JScrollBar sb) {
        if (sb == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        Insets sbInsets = sb.getInsets();
        trackRect.setBounds(sbInsets.left, sbInsets.top,
                sb.getWidth() - (sbInsets.left + sbInsets.right),
                sb.getHeight() - (sbInsets.top + sbInsets.bottom));

        double vmin = sb.getMinimum();
        double vextent = sb.getVisibleAmount();
        double vrange = sb.getMaximum() - vmin;
        double sv = getScrollValue(sb);
        int tm = trackRect.width;
        // Mirrors layoutVScrollbar along the x axis, using widths and the left/right insets.
        int ts = Math.min(Math.max(vrange <= 0.0 ? getMaximumThumbSize().width : (int) (tm * (vextent / vrange)),
                getMinimumThumbSize().width), getMaximumThumbSize().width);
        // Default position is flush against the right end, for a value at or past maximum minus
        // extent.
        int tb = sb.getWidth() - sbInsets.right - ts;

        if (sv < sb.getMaximum() - sb.getVisibleAmount()) {
            tb = (int) (0.5 + (float) (tm - ts) * ((sv - vmin) / (vrange - vextent))) + sbInsets.left;
        }

        if (sb.getMinimum() + vextent >= sb.getMaximum()) {
            ts = 0;
        }
        // The thumb spans the full track height.
        setThumbBounds(tb, sbInsets.top, ts, trackRect.height);
    }

    @Override
    protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
        // The track is a flat fill in the component background. restore() in finally runs even if
        // filling throws.
        RestoringGraphics2D g2 = new RestoringGraphics2D(g);
        try {
            g2.setColor(c.getBackground());
            g2.fillRect(trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height);
        } finally {
            g2.restore();
        }
    }

    @Override
    protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
        // Orientation only decides the direction in which the gradient runs.
        if (this.scrollbar.getOrientation() == JScrollBar.VERTICAL) {
            paintVerticalThumb(g, thumbBounds);
        } else {
            paintHorizontalThumb(g, thumbBounds);
        }
    }

    private void paintVerticalThumb(Graphics g, Rectangle thumbBounds) {
        if (g == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (thumbBounds == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        RestoringGraphics2D g2 = new RestoringGraphics2D(g);
        try {
            g2.getAntialiasHint();
            ColorPair gradientColors = thumbGradient.getColors();
            Paint originalPaint = g2.getPaint();
            try {
                // For vertical bars, both gradient points share one y, so the color changes across
                // the thumb's width rather than along its length. The shape is inset 1 px at the
                // left and top and shrunk by 3 px.
                Paint gradientPaint = new GradientPaint(thumbBounds.x + 1, thumbBounds.y + 1, gradientColors.first,
                        thumbBounds.x + thumbBounds.width - 3, thumbBounds.y + 1, gradientColors.second);
                g2.setPaint(gradientPaint);
                g2.fillRoundRect(thumbBounds.x + 1, thumbBounds.y + 1, thumbBounds.width - 3, thumbBounds.height - 3, 2, 2);
            } finally {
                // The original paint is put back before the border step, even if the fill throws.
                g2.setPaint(originalPaint);
            }

            g2.setColor(this.thumbBorderColor.getColor());
            // The border uses the same rounded rectangle as the fill, drawn on top in the animated
            // border color.
            g2.drawRoundRect(thumbBounds.x + 1, thumbBounds.y + 1, thumbBounds.width - 3, thumbBounds.height - 3, 2, 2);
        } finally {
            g2.restore();
        }
    }

    private void paintHorizontalThumb(Graphics g, Rectangle thumbBounds) {
        if (g == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (thumbBounds == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        RestoringGraphics2D g2 = new RestoringGraphics2D(g);
        try {
            g2.getAntialiasHint();
            ColorPair gradientColors = thumbGradient.getColors();
            Paint originalPaint = g2.getPaint();
            try {
                // For horizontal bars, both points share one x, so the color changes across the
                // thumb's height.
                Paint gradientPaint = new GradientPaint(thumbBounds.x + 1, thumbBounds.y + 1, gradientColors.first,
                        thumbBounds.x + 1, thumbBounds.y + thumbBounds.height - 3, gradientColors.second);
                g2.setPaint(gradientPaint);
                g2.fillRoundRect(thumbBounds.x + 1, thumbBounds.y + 1, thumbBounds.width - 3, thumbBounds.height - 3, 2, 2);
            } finally {
                g2.setPaint(originalPaint);
            }

            g2.setColor(this.thumbBorderColor.getColor());
            g2.drawRoundRect(thumbBounds.x + 1, thumbBounds.y + 1, thumbBounds.width - 3, thumbBounds.height - 3, 2, 2);
        } finally {
            g2.restore();
        }
    }

    // gives the repaint model access to the protected scroll bar and thumb bounds
    void repaintThumb() {
        // Only the thumb rectangle is invalidated, not the whole scroll bar.
        scrollbar.repaint(getThumbBounds());
    }
}
