/*
 * Draws a pie as filled arcs inside an outlined circle, with a leader line and a JLabel child for
 * each segment. Adding a segment, changing the font or changing the radius reruns layoutSlices.
 * layoutSlices computes leader endpoints and label boxes relative to the center with y pointing
 * up, pushes overlapping labels apart on each side, then converts everything to component pixels
 * and derives the preferred size. paintComponent uses the same start angle and sweep order as
 * computeSlices, so each leader sits at the middle of its arc.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.ui.Fonts;
import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.laf.RestoringGraphics2D;
import com.alvero.util.Asserts;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.JComponent;
import javax.swing.JLabel;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.sin;

public final class PieChart extends JComponent {
    /**
     * Radial gap between the circle's edge and the inner end of each leader line.
     */
    private static final int LEADER_GAP = 3;
    /**
     * Radial length of each leader line: its outer point lies this much farther from the center
     * than its inner point.
     */
    private static final int RING_THICKNESS = 25;
    /**
     * Horizontal gap between a leader's outer point and its label.
     */
    private static final int LABEL_MARGIN = 10;
    /**
     * Minimum vertical gap between two labels on the same side.
     */
    private static final int TICK_GAP = 3;

    private int radius = 50;

    private final ArrayList<Segment> segments = new ArrayList<>();
    private final ArrayList<JLabel> labels = new ArrayList<>();

    private Dimension preferredSize;

    /**
     * Circle center in component pixels, set by normalizeBounds and used by paintComponent.
     */
    private int centerX;
    private int centerY;

    private final ArrayList<Slice> slices = new ArrayList<>();

    public PieChart() {
        // Passing null installs the default label font through the override, which also runs the
        // first layout. As a result preferredSize is set even before any segment exists; with
        // radius 50 it is 101 by 101.
        setFont(null);
    }

    public final void addSegment(Segment segment) {
        if (segment == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        segments.add(segment);

        // The label becomes a child component, so Swing paints it; layoutSlices sets its bounds.
        JLabel label = new JLabel(segment.label);
        label.setFont(getFont());
        labels.add(label);
        add(label);

        // The running total of fractions must stay within 1.01, a small allowance for rounding; a
        // larger total fails the assertion. The segment and its label have already been added by
        // this point.
        double sumGC = 0;
        for (Segment s : segments) {
            sumGC += s.fraction;
            if (!(sumGC <= 1.0 + 0.01)) Asserts.fail();
        }

        layoutSlices();
    }

    @Override
    public final void setFont(Font font) {
        // A null font falls back to the label font, so labels and layout always get a concrete
        // font.
        super.setFont(font != null ? font : Fonts.getLabelFont());
        updateLabelFonts();
        layoutSlices();
    }

    private void updateLabelFonts() {
        Font labelFont = getFont();
        for (JLabel label : labels) {
            label.setFont(labelFont);
        }
    }

    public final void setRadius(int radius) {
        if (radius <= 0) Asserts.fail();
        this.radius = radius;
        layoutSlices();
    }

    private void layoutSlices() {
        // Clearing both slices and preferredSize first meets the preconditions that computeSlices
        // asserts.
        slices.clear();
        preferredSize = null;

        computeSlices();
        spreadBothSides();
        normalizeBounds();

        for (Slice slice : slices) {
            labels.get(slice.index).setBounds(slice.labelBounds);
        }
    }

    private void computeSlices() {
        if (slices.size() != 0) Asserts.fail();
        if (preferredSize != null) Asserts.fail();

        // Angles start at the top, PI / 2, and decrease, so segments run clockwise in y-up
        // coordinates.
        double angle = PI / 2;

        for (int i = 0, size = segments.size(); i < size; i++) {
            double sweep = 2 * PI * segments.get(i).fraction;
            // The leader points at the middle of the segment's arc.
            double labelAngle = angle - sweep / 2;
            // Scaling pulls the angle slightly toward zero. For example, a single full segment has
            // a middle angle of -PI / 2, which becomes about -1.555. Its innerX then rounds to 1
            // instead of 0, so the leader points just right of straight down.
            labelAngle *= 0.99;

            Slice slice = new Slice(i);
            slices.add(slice);

            slice.innerX = (int) (0.5 + (radius + LEADER_GAP) * cos(labelAngle));
            slice.innerY = (int) (0.5 + (radius + LEADER_GAP) * sin(labelAngle));
            slice.outerX = (int) (0.5 + (radius + LEADER_GAP + RING_THICKNESS) * cos(labelAngle));
            slice.outerY = (int) (0.5 + (radius + LEADER_GAP + RING_THICKNESS) * sin(labelAngle));

            Dimension labelSize = labels.get(i).getPreferredSize();
            // The side is chosen by the sign of innerX. Right-side labels start LABEL_MARGIN right
            // of the outer point, and left-side labels end LABEL_MARGIN left of it; y is left at 0
            // for spreadLabels to set.
            if (slice.innerX >= 0) {
                slice.labelBounds.setBounds(slice.outerX + LABEL_MARGIN, 0, labelSize.width, labelSize.height);
            } else {
                slice.labelBounds.setBounds(slice.outerX - LABEL_MARGIN - labelSize.width, 0, labelSize.width, labelSize.height);
            }

            angle -= sweep;
        }
    }

    // Moves the labels of one side apart vertically so that they do not overlap
    private void spreadLabels(boolean leftSide) {
        ArrayList<Slice> leftOrRightSide = new ArrayList<>(slices.size());
        for (Slice slice : slices) {
            // This uses the same innerX < 0 test as computeSlices, so each slice is handled by
            // exactly one side.
            if (leftSide == (slice.innerX < 0)) {
                leftOrRightSide.add(slice);
            }
        }

        // Sorting by outerY goes from bottom to top in y-up space, so each label can only be
        // pushed upward, away from the one below.
        leftOrRightSide.sort(Comparator.comparingInt(s -> s.outerY));

        int bottomY = Integer.MIN_VALUE;

        for (Slice slice : leftOrRightSide) {
            int h = slice.labelBounds.height;
            // refY is the label's top edge, placed so that the label is centered on outerY. For
            // example, with h = 16 and outerY = 10, refY is 18 and the next label's bottom must be
            // at least 21. A next slice with outerY = 15 would have its bottom at 7, so it is
            // raised by 14, and its outerY moves with it, bending the leader.
            int refY = slice.outerY + (int) (h / 2.0 + 0.5);

            if (refY - h < bottomY) {
                int dy = bottomY - (refY - h);
                slice.outerY += dy;
                refY += dy;
            }

            slice.labelBounds.y = refY;
            bottomY = refY + TICK_GAP;
        }
    }

    private void spreadBothSides() {
        spreadLabels(true);
        spreadLabels(false);
    }

    // Computes the preferred size and converts center-based coordinates to component coordinates
    private void normalizeBounds() {
        // The box starts as the circle's square and grows to include every label, whose vertical
        // span is y - height to y.
        int x0 = -radius;
        int y0 = -radius;

        int x1 = radius;
        int y1 = radius;

        for (Slice slice : slices) {
            Rectangle r = slice.labelBounds;
            x0 = min(r.x, x0);
            x1 = max(r.x + r.width, x1);
            y0 = min(r.y - r.height, y0);
            y1 = max(r.y, y1);
        }

        // Adding 1 counts both end pixels of the inclusive range.
        preferredSize = new Dimension(x1 - x0 + 1, y1 - y0 + 1);

        // x0 starts at -radius and radius is positive, so centerX and centerY come out positive.
        if (x0 >= 0) Asserts.fail();
        centerX = -x0;

        if (y1 <= 0) Asserts.fail();
        centerY = y1;

        for (Slice slice : slices) {
            slice.innerX = centerX + slice.innerX;
            // y is flipped because component coordinates grow downward.
            slice.innerY = centerY - slice.innerY;

            slice.outerX = centerX + slice.outerX;
            slice.outerY = centerY - slice.outerY;

            Rectangle r = slice.labelBounds;
            r.x = centerX + r.x;
            r.y = centerY - r.y;
        }
    }

    @Override
    public Dimension getMinimumSize() {
        // Reporting the preferred size as the minimum keeps layouts from clipping the labels.
        return getPreferredSize();
    }

    @Override
    public Dimension getPreferredSize() {
        if (preferredSize == null) {
            Asserts.fail();
        }
        // Returns a copy, so callers cannot alter the cached size.
        return new Dimension(preferredSize);
    }

    private static int toDegrees(double radians) {
        // Converts radians to whole degrees, rounded, for fillArc; for example PI / 2 gives 90.
        return (int) (360 * radians / (2 * PI) + 0.5);
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        if (graphics == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        RestoringGraphics2D g = new RestoringGraphics2D(graphics);
        try {
            g.getAntialiasHint();

            int x0 = centerX - radius;
            int y0 = centerY - radius;
            int diameter = radius * 2;

            g.setColor(LafTheme.OUTLINE);
            // The outline is drawn first, so the arcs paint over its inner half.
            g.drawOval(x0, y0, diameter, diameter);

            double angle = PI / 2;

            for (Segment segment : segments) {
                g.setColor(segment.color);
                double sweep = 2 * PI * segment.fraction;
                // In fillArc, angles count counterclockwise from three o'clock and a negative
                // extent sweeps clockwise. Each arc extends one degree past its rounded sweep, so
                // it overlaps its neighbor by that degree.
                g.fillArc(x0, y0, diameter, diameter, toDegrees(angle), -(toDegrees(sweep) + 1));
                angle -= sweep;
            }

            g.setColor(LafTheme.OUTLINE);

            for (Slice slice : slices) {
                g.drawLine(slice.innerX, slice.innerY, slice.outerX, slice.outerY);
                // A 7-pixel horizontal tick points away from the center, toward the side where the
                // label sits.
                int sign = slice.innerX < centerX ? -1 : 1;
                g.drawLine(slice.outerX, slice.outerY, slice.outerX + sign * 7, slice.outerY);
            }

        } finally {
            // Restoring in finally undoes the color changes even if painting throws.
            g.restore();
        }
    }
}
