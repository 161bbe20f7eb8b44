/*
 * A shadowed in-app window that wraps an ActionDialog in a WindowResizer, which draws the title
 * bar and handles dragging and resizing. It also records the parent window and an anchor that says
 * how it is placed. The anchor starts at CENTER, and relativeLocation holds a point only after
 * setRelativeLocation has been called, which expects the RELATIVE anchor. The static sizes are in
 * Spacing units; WindowResizer reads them for its insets, handle strips, title gap and corner
 * rounding.
 */
package com.alvero.ui;

import com.alvero.util.Asserts;

import java.awt.Insets;
import java.awt.Point;

public final class FloatingWindow extends ShadowPanel {
  public FloatingWindow(FloatingWindow parent, ActionDialog content, String title) {
    super(null);
    if (content == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (title == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    this.title = title;
    this.parent = parent;
    this.content = content;
    setContent(new WindowResizer(this, content, title));
  }

  public final FloatingWindow getParentWindow() {
    return parent;
  }

  public final ActionDialog getContent() {
    if (content == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return content;
  }

  public final WindowAnchor getAnchor() {
    WindowAnchor windowAnchor = anchor;
    if (windowAnchor == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return windowAnchor;
  }

  public final void setAnchor(WindowAnchor anchor) {
    if (anchor == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.anchor = anchor;
  }

  public final Point getRelativeLocation() {
    // Callers must set the RELATIVE anchor and a location first, as WindowResizer does after each
    // drag or resize.
    if (anchor != WindowAnchor.RELATIVE) {
      Asserts.fail();
    }
    if (relativeLocation == null) {
      Asserts.fail();
    }
    if (relativeLocation == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return relativeLocation;
  }

  public final void setRelativeLocation(Point location) {
    if (location == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (anchor != WindowAnchor.RELATIVE) {
      Asserts.fail();
    }
    relativeLocation = location;
  }

  /**
   * Read by WindowResizer, which measures relative locations against this parent or, when it is
   * null, against the overlay pane.
   */
  final FloatingWindow parent;
  private final ActionDialog content;
  private final String title;
  private WindowAnchor anchor = WindowAnchor.CENTER;
  private Point relativeLocation;

  @Override
  public String toString() {
    return "IWindow@"
        + Integer.toHexString(hashCode())
        + "{"
        + "title="
        + "\""
        + title
        + "\""
        + "}";
  }

  static int cornerRadius() {
    return CORNER_RADIUS;
  }

  static final Insets INSETS =
      new Insets(Spacing.toPixels(1.0D), Spacing.toPixels(1.0D), Spacing.toPixels(1.0D), Spacing.toPixels(1.0D));
  /**
   * Width of the edge strips in which a press starts a resize.
   */
  static final int HANDLE_SIZE = Spacing.toPixels(0.5);
  static final int GAP = Spacing.toPixels(0.5D);
  private static final int CORNER_RADIUS = Spacing.toPixels(0.5D);
}
