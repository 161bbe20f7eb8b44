/*
 * Renders a Swing slider with a two-tone track split at the current value and a pointed,
 * gradient-filled thumb whose colors fade between idle and hover states. createUI builds one
 * instance per slider. Its constructor wires a SliderHoverTracker to two color transitions, and
 * installUI attaches a ThumbMouseListener that drives that tracker on mouse enter and exit.
 * paintTrack clips the track into the parts before and after the thumb position and paints each
 * with its own theme colors, then paintThumb fills and outlines a fixed polygon placed relative to
 * trackCenter. Orientation value 1 (JSlider.VERTICAL) selects the vertical geometry throughout.
 */
package com.alvero.ui.laf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * Every painting method wraps the incoming Graphics in a RestoringGraphics2D, turns antialiasing
 * off and calls restore in a finally block, so restore runs even if drawing throws.
 */
public class CustomSliderUI extends BasicSliderUI {

    private CustomSliderUI(JSlider jslider) {
        super(jslider);
        if (jslider == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            // The slider is passed twice: once as the component the Animator base is built with,
            // and once as the slider whose thumb area it repaints. Both transitions share this
            // tracker, so one hover animation moves the outline color (SCROLL_BAR thumbIdle to
            // thumbHover) and the gradient pair together.
            hoverTracker = new SliderHoverTracker(this, jslider, jslider);
            colorTransition = new ColorTransition(hoverTracker, LafTheme.SCROLL_BAR.thumbIdle, LafTheme.SCROLL_BAR.thumbHover);
            thumbSource = new ColorPairTransition(hoverTracker, LafTheme.SCROLL_BAR.thumbColors, LafTheme.SCROLL_BAR.thumbHoverColors);
            return;
        }
    }

    /**
     * Adds the hover listener to the whole slider after the base UI is installed. uninstallUI
     * removes it before the base uninstall, so the two stay in mirror order and a UI swap leaves
     * no old listener behind.
     */
    public void installUI(JComponent jcomponent) {
        if (jcomponent == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            super.installUI(jcomponent);
            jcomponent.addMouseListener(mouseListener);
            return;
        }
    }

    public void uninstallUI(JComponent jcomponent) {
        if (jcomponent == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            jcomponent.removeMouseListener(mouseListener);
            super.uninstallUI(jcomponent);
            return;
        }
    }

    /**
     * A new instance per component keeps hover state separate for each slider; an argument that is
     * not a JSlider fails the cast with ClassCastException.
     */
    public static ComponentUI createUI(JComponent jcomponent) {
        if (jcomponent != null) {
            return new CustomSliderUI((JSlider) jcomponent);
        } else {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
    }

    /**
     * BasicSliderUI lays out thumbRect from this size: 21 wide by 11 high for vertical sliders, 11
     * wide by 21 high for horizontal ones.
     */
    protected Dimension getThumbSize() {
        return thumbSize(slider.getOrientation() == 1);
    }

    private static Dimension thumbSize(boolean flag) {
        LafTheme.SLIDER.getClass();
        // Long side is built up as 6 + 3 + 3 = 12, then 12 + 5 + 3 = 20, then 20 + 1 = 21; the
        // short side is fixed at 11.
        int i = 6 + 3 + 3;
        int j = i + 5 + 3;
        int k = j + 1;
        return flag ? new Dimension(k, 11) : new Dimension(11, k);
    }

    /**
     * Reserves 8 pixels for the tick area, more than the five rows (0 to 4) a major tick covers.
     */
    protected int getTickLength() {
        return 8;
    }

    /**
     * Minor ticks span rows 1 to 3 at position i, one pixel shorter at each end than the major
     * ticks' rows 0 to 4.
     */
    protected void paintMinorTickForHorizSlider(Graphics graphics, Rectangle rectangle, int i) {
        graphics.setColor(LafTheme.SLIDER.minorTick);
        graphics.drawLine(i, 1, i, 3);
    }

    protected void paintMajorTickForHorizSlider(Graphics graphics, Rectangle rectangle, int i) {
        graphics.setColor(LafTheme.SLIDER.majorTick);
        graphics.drawLine(i, 0, i, 4);
    }

    /**
     * Vertical counterparts of the horizontal tick painters, drawing across columns 1 to 3 for
     * minor and 0 to 4 for major ticks.
     */
    protected void paintMinorTickForVertSlider(Graphics graphics, Rectangle rectangle, int i) {
        graphics.setColor(LafTheme.SLIDER.minorTick);
        graphics.drawLine(1, i, 3, i);
    }

    protected void paintMajorTickForVertSlider(Graphics graphics, Rectangle rectangle, int i) {
        graphics.setColor(LafTheme.SLIDER.majorTick);
        graphics.drawLine(0, i, 4, i);
    }

    /**
     * Returns the edge where the 6-pixel-thick bar starts, 4 pixels in from the track rectangle's
     * top (horizontal) or left (vertical). The thumbs are placed at trackCenter() - 4, back at
     * that edge, so their shapes line up with the bar.
     */
    private int trackCenter() {
        return slider.getOrientation() != 1 ? trackRect.y + 4 : trackRect.x + 4;
    }

    /**
     * Fills a 6-pixel-tall rounded bar across the full track width and outlines it. The outline is
     * one pixel smaller in each dimension because drawRoundRect covers width + 1 by height + 1
     * pixels. Callers set the clip so that only part of the bar shows.
     */
    private void paintHorizTrack(RestoringGraphics2D restoringgraphics2d, Color color, Color color1) {
        if (restoringgraphics2d == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (color == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else if (color1 == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        } else {
            SliderTheme slidertheme = LafTheme.SLIDER;
            int i = trackCenter();
            restoringgraphics2d.setColor(color);
            restoringgraphics2d.fillRoundRect(trackRect.x, i, trackRect.width, 6, 4, 4);
            restoringgraphics2d.setColor(color1);
            slidertheme.getClass();
            restoringgraphics2d.drawRoundRect(trackRect.x, i, trackRect.width - 1, 6 - 1, 4, 4);
            return;
        }
    }

    /**
     * Same bar rotated: 6 pixels wide and the full track height, starting at trackCenter() on the
     * x axis.
     */
    private void paintVertTrack(RestoringGraphics2D restoringgraphics2d, Color color, Color color1) {
        if (restoringgraphics2d == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (color == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else if (color1 == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        } else {
            SliderTheme slidertheme = LafTheme.SLIDER;
            int i = trackCenter();
            restoringgraphics2d.setColor(color);
            restoringgraphics2d.fillRoundRect(i, trackRect.y, 6, trackRect.height, 4, 4);
            restoringgraphics2d.setColor(color1);
            slidertheme.getClass();
            restoringgraphics2d.drawRoundRect(i, trackRect.y, 6 - 1, trackRect.height - 1, 4, 4);
            return;
        }
    }

    /**
     * Draws the full bar twice under two clips split at the thumb's value position, so the colors
     * change exactly where the thumb sits. Example: trackRect.x 10, width 100 and value position
     * 40 give clips x 10 to 39 (width 30) and 40 to 109 (width 70). Each clip is intersected with
     * the incoming clip, so nothing is drawn outside the area being painted.
     */
    public void paintTrack(Graphics graphics) {
        if (graphics == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            RestoringGraphics2D restoringgraphics2d = new RestoringGraphics2D(graphics);
            try {
                restoringgraphics2d.disableAntialias();
                SliderTheme slidertheme = LafTheme.SLIDER;
                if (slider.getOrientation() == 0) {
                    Rectangle rectangle = restoringgraphics2d.getClipBounds();
                    try {
                        int i = xPositionForValue(slider.getValue());
                        Rectangle rectangle1 = rectangle.intersection(new Rectangle(trackRect.x, trackRect.y, i - trackRect.x, trackRect.height));
                        Rectangle rectangle2 = rectangle.intersection(new Rectangle(i, trackRect.y, (trackRect.x + trackRect.width) - i, trackRect.height));
                        // Non-inverted sliders paint the part before the split with the upper
                        // colors and the rest with the lower colors; inverted sliders swap the two
                        // pairs.
                        if (slider.getInverted()) {
                            restoringgraphics2d.setClip(rectangle1);
                            paintHorizTrack(restoringgraphics2d, slidertheme.lowerFill, slidertheme.lowerBorder);
                            restoringgraphics2d.setClip(rectangle2);
                            paintHorizTrack(restoringgraphics2d, slidertheme.upperFill, slidertheme.upperBorder);
                        } else {
                            restoringgraphics2d.setClip(rectangle1);
                            paintHorizTrack(restoringgraphics2d, slidertheme.upperFill, slidertheme.upperBorder);
                            restoringgraphics2d.setClip(rectangle2);
                            paintHorizTrack(restoringgraphics2d, slidertheme.lowerFill, slidertheme.lowerBorder);
                        }
                    } finally {
                        // Putting the original clip back in finally stops the narrowed clip from
                        // reaching later painting, even when a track paint throws.
                        restoringgraphics2d.setClip(rectangle);
                    }
                } else {
                    Rectangle rectangle3 = restoringgraphics2d.getClipBounds();
                    try {
                        // For vertical sliders the split runs along y: the part above j and the
                        // part from j downward are clipped separately.
                        int j = yPositionForValue(slider.getValue());
                        Rectangle rectangle4 = rectangle3.intersection(new Rectangle(trackRect.x, trackRect.y, trackRect.width, j - trackRect.y));
                        Rectangle rectangle5 = rectangle3.intersection(new Rectangle(trackRect.x, j, trackRect.width, (trackRect.y + trackRect.height) - j));
                        if (slider.getInverted()) {
                            restoringgraphics2d.setClip(rectangle4);
                            paintVertTrack(restoringgraphics2d, slidertheme.lowerFill, slidertheme.lowerBorder);
                            restoringgraphics2d.setClip(rectangle5);
                            paintVertTrack(restoringgraphics2d, slidertheme.upperFill, slidertheme.upperBorder);
                        } else {
                            restoringgraphics2d.setClip(rectangle4);
                            paintVertTrack(restoringgraphics2d, slidertheme.upperFill, slidertheme.upperBorder);
                            restoringgraphics2d.setClip(rectangle5);
                            paintVertTrack(restoringgraphics2d, slidertheme.lowerFill, slidertheme.lowerBorder);
                        }
                    } finally {
                        restoringgraphics2d.setClip(rectangle3);
                    }
                }
            } finally {
                restoringgraphics2d.restore();
            }
            return;
        }
    }

    /**
     * Orientation 1 uses the vertical polygon; any other value uses the horizontal one.
     */
    public void paintThumb(Graphics graphics) {
        if (graphics == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (slider.getOrientation() == 1) {
            paintVertThumb(graphics);
        } else {
            paintHorizThumb(graphics);
        }
    }

    private void paintVertThumb(Graphics graphics) {
        int thickness = 1;

        if (graphics == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        RestoringGraphics2D g2d = new RestoringGraphics2D(graphics);
        g2d.disableAntialias();
        try {
            // The x position comes from the track, not from thumbRect.x, so the thumb always meets
            // the bar; only its y follows the value.
            int x = trackCenter() - 4;
            g2d.translate(x, thumbRect.y);
            try {
                Paint oldPaint = g2d.getPaint();
                ColorPair cp = thumbSource.getColors();
                // Left-to-right gradient between the two colors of the current pair, which may be
                // partway through the hover transition.
                g2d.setPaint(new GradientPaint(
                        thumbRect.x + 1,
                        thumbRect.y + thickness, cp.first,
                        ((thumbRect.x + thumbRect.width) - 3) - thickness,
                        thumbRect.y + thickness,
                        cp.second));
                g2d.fill(vertThumbShape);
                g2d.setPaint(oldPaint);
                // The outline is drawn after the fill, in the hover-transition color, with a
                // 1-pixel stroke that has round caps and joins (BasicStroke constants 1 and 1).
                g2d.setColor(colorTransition.getColor());
                g2d.setStroke(new BasicStroke(thickness, 1, 1));
                g2d.draw(vertThumbShape);
            } finally {
                // Undoing the translation in finally keeps the coordinate shift from outliving the
                // call.
                g2d.translate(-x, -thumbRect.y);
            }
        } finally {
            g2d.restore();
        }
    }

    private void paintHorizThumb(Graphics graphics) {
        int thickness = 1;

        if (graphics == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        RestoringGraphics2D g2d = new RestoringGraphics2D(graphics);
        g2d.disableAntialias();
        try {
            // Horizontal counterpart: x follows thumbRect.x, and y comes from the track, so the
            // thumb's top is level with trackRect.y.
            int y = trackCenter() - 4;
            g2d.translate(thumbRect.x, y);
            try {
                Paint oldPaint = g2d.getPaint();
                ColorPair cp = thumbSource.getColors();
                // Top-to-bottom gradient for the horizontal thumb.
                g2d.setPaint(new GradientPaint(
                        thumbRect.x + thickness,
                        thumbRect.y + thickness, cp.first,
                        thumbRect.x + thickness,
                        ((thumbRect.y + thumbRect.height) - 3) - thickness,
                        cp.second));
                g2d.fill(horizThumbShape);
                g2d.setPaint(oldPaint);
                g2d.setColor(colorTransition.getColor());
                g2d.setStroke(new BasicStroke(thickness, 1, 1));
                g2d.draw(horizThumbShape);
            } finally {
                g2d.translate(-thumbRect.x, -y);
            }
        } finally {
            g2d.restore();
        }
    }

    /**
     * Left empty so that no focus rectangle is drawn over the slider.
     */
    public void paintFocus(Graphics graphics) {
    }

    private static final int thumbLength = 5 + 6;
    private static final int trackOffset = 4;
    private static final int thumbInset = 3;
    private static final int labelGap = 5;
    private static final int thumbEdge = 3;
    /**
     * Outlines are fixed at class load from thumbSize. Their points are relative to the thumb's
     * top-left corner after translation.
     */
    private static final Polygon horizThumbShape;
    private static final Polygon vertThumbShape;

    // Thumb outlines with a pointed tip
    static {
        // Width 11 gives a half of (int)(5.5 + 0.5) - 1 = 5 and a right edge of 10. The result is
        // a body with clipped corners from y 0 to 12 that narrows to a tip at (5, 17).
        int horizThumbWidth = thumbSize(false).width;
        int horizThumbHalfWidth = (int) ((double) horizThumbWidth / 2D + 0.5D) - 1;
        int horizThumbRight = horizThumbWidth - 1;

        horizThumbShape = new Polygon(
                new int[]{1, horizThumbRight - 1, horizThumbRight, horizThumbRight, horizThumbHalfWidth, 0, 0},
                new int[]{0, 0, 1, 12, 17, 12, 1},
                7);

        // Height 11 likewise gives a middle of 5 and a bottom of 10. This outline is the
        // horizontal one mirrored across the diagonal, with its tip at (17, 5).
        int vertThumbHeight = thumbSize(true).height;
        int vertThumbHalfHeight = (int) ((double) vertThumbHeight / 2D + 0.5D) - 1;
        int vertThumbBottom = vertThumbHeight - 1;

        vertThumbShape = new Polygon(
                new int[]{1, 12, 17, 12, 1, 0, 0},
                new int[]{0, 0, vertThumbHalfHeight, vertThumbBottom, vertThumbBottom, vertThumbBottom - 1, 1},
                7);
    }

    /**
     * Package-visible so ThumbMouseListener can drive the hover animation that both color
     * transitions read.
     */
    final Animator hoverTracker;
    private final ColorTransition colorTransition;
    /**
     * Supplies the two gradient colors, which change together as the hover animation runs.
     */
    private final ColorPairTransition thumbSource;
    /**
     * Field initializers run before the constructor body, so this listener exists before installUI
     * can use it.
     */
    private final ThumbMouseListener mouseListener = new ThumbMouseListener(this);

    /**
     * The thumb's bounds, for SliderHoverTracker, which was an inner class of this UI.
     */
    Rectangle getThumbRect() {
        return thumbRect;
    }
}
