/*
 * Collects y pixels for a run of records and presents them as a polyline: setOffset starts a run,
 * add appends points, and every Shape query rebuilds a Path2D that maps offset plus i to x through
 * the canvas.
 */
package com.alvero.chart.series;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

/**
 * The painted points of one visible curve: y pixels of consecutive records from the offset record
 * on. As a Shape it is the line through those points, x taken from the canvas.
 */
public final class SeriesShape implements Shape {
  private final GraphCanvas<?> canvas;
  private int offset;
  /**
   * Grows by doubling when full: the 17th add copies to 32 slots, the 33rd to 64.
   */
  private int[] values = new int[16];
  private int size;

  public SeriesShape(GraphCanvas<?> canvas) {
    this.canvas = canvas;
  }

  /** Starts a new run of points at the given record index. */
  public void setOffset(int offset) {
    this.offset = offset;
    // Only size resets; the array keeps its capacity for the next run.
    size = 0;
  }

  public void add(int y) {
    if (size == values.length) values = Arrays.copyOf(values, size * 2);
    values[size++] = y;
  }

  public int size() {
    return size;
  }

  /** Record index of the point. */
  public int offsetOf(int point) {
    return offset + point;
  }

  /** y pixel of the point. */
  public int valueAt(int point) {
    return values[point];
  }

  private Path2D path() {
    // Capacity is at least 1, so an empty run still builds a valid, empty path.
    Path2D.Float path = new Path2D.Float(Path2D.WIND_NON_ZERO, Math.max(size, 1));
    for (int i = 0; i < size; i++) {
      // x is computed on each call, so a change in the canvas mapping moves the path without
      // re-adding points.
      int x = canvas.toPixel(offset + i);
      // The first point moves and the rest draw lines, so a single point yields a path with no
      // drawn segment.
      if (i == 0) path.moveTo(x, values[i]);
      else path.lineTo(x, values[i]);
    }
    return path;
  }

  public Rectangle getBounds() {
    return path().getBounds();
  }

  public Rectangle2D getBounds2D() {
    return path().getBounds2D();
  }

  public boolean contains(double x, double y) {
    // The polyline is treated as enclosing no area, so every contains query answers false; hit
    // tests go through intersects.
    return false;
  }

  public boolean contains(Point2D p) {
    return false;
  }

  public boolean intersects(double x, double y, double w, double h) {
    return path().intersects(x, y, w, h);
  }

  public boolean intersects(Rectangle2D r) {
    return path().intersects(r);
  }

  public boolean contains(double x, double y, double w, double h) {
    return false;
  }

  public boolean contains(Rectangle2D r) {
    return false;
  }

  public PathIterator getPathIterator(AffineTransform at) {
    return path().getPathIterator(at);
  }

  public PathIterator getPathIterator(AffineTransform at, double flatness) {
    return path().getPathIterator(at, flatness);
  }
}
