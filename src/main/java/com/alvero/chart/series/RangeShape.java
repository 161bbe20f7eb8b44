/*
 * Describes a vertical range as a left x, a top y and a bottom y, to be drawn through path
 * iterators. Those fields are package-visible so the iterators can read them. The straight flag
 * picks which iterator getPathIterator returns. Every bounds and hit-test query throws
 * UnsupportedOperationException, so the shape can only be used by walking its path.
 */
package com.alvero.chart.series;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public final class RangeShape implements Shape {
    static final int HEAD_WIDTH = 4, HEAD_HEIGHT = 4;

    /**
     * When true getPathIterator returns a BarFillIterator, otherwise a BarEdgeIterator; defaults
     * to true.
     */
    private boolean straight = true;
    int left, top, bottom;

    public RangeShape() {
        this(0, 0, 0);
    }

    public RangeShape(int left, int top, int height) {
        setBounds(left, top, height);
    }

    public void setBounds(int left, int top, int height) {
        this.left = left;
        this.top = top;
        // The bottom edge is stored rather than the height. A negative height leaves bottom above
        // top.
        this.bottom = top + height;
    }

    public void setStraight(boolean straight) {
        this.straight = straight;
    }

    /**
     * This and every contains and intersects overload below throw, so nothing can ask this shape
     * for its extent or test a point against it.
     */
    public Rectangle getBounds() {
        throw new UnsupportedOperationException();
    }

    public Rectangle2D getBounds2D() {
        throw new UnsupportedOperationException();
    }

    public boolean contains(double x, double y) {
        throw new UnsupportedOperationException();
    }

    public boolean contains(Point2D p) {
        throw new UnsupportedOperationException();
    }

    public boolean intersects(double x, double y, double w, double h) {
        throw new UnsupportedOperationException();
    }

    public boolean intersects(Rectangle2D r) {
        throw new UnsupportedOperationException();
    }

    public boolean contains(double x, double y, double w, double h) {
        throw new UnsupportedOperationException();
    }

    public boolean contains(Rectangle2D r) {
        throw new UnsupportedOperationException();
    }

    public PathIterator getPathIterator(AffineTransform at) {
        return straight
                ? new BarFillIterator(this, at)
                : new BarEdgeIterator(this, at);
    }

    /**
     * Flatness is ignored, so the path is the same as the one without it.
     */
    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        return getPathIterator(at);
    }
}
