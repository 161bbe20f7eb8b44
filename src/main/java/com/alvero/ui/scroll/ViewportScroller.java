/*
 * Keeps a target's y offset in the viewport and its visible height, then scrolls so the target
 * returns to that offset.
 */
package com.alvero.ui.scroll;

import com.alvero.ui.SwingUtils;
import com.alvero.util.Asserts;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/** Remembers where a target component is shown in a {@link JViewport} and scrolls the viewport to show it at the same place again. */
public final class ViewportScroller {

  private final JViewport viewport;

  public ViewportScroller(
    final JScrollPane pane,
    final JComponent target
  ) {
    this(pane == null ? null : pane.getViewport(), target);
  }

  public ViewportScroller(
    final JViewport viewport,
    final JComponent target
  ) {
    if (viewport == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    this.viewport = viewport;
    setTarget(target);
  }

  public ViewportScroller(final JViewport viewport) {
    if (viewport == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    this.viewport = viewport;
    setTarget(findDeepestComponent());
  }

  public final void setTarget(final JComponent target) {
    this.target = target;
    if (this.target == null) return;

    Rectangle visibleRect = target.getVisibleRect();
    // A target with no visible part is replaced by the deepest component at the viewport's
    // top-left corner.
    if (visibleRect.height == 0) {
      setTarget(findDeepestComponent());
      return;
    }

    // Negative when the target starts above the viewport's top edge.
    targetY = SwingUtilities.convertPoint(this.target, 0, 0, this.viewport).y;
    targetHeight = visibleRect.height;
  }

  public final void scrollToTarget() {
    if (target == null) return;

    if (!SwingUtilities.isDescendingFrom(target, viewport)) return;

    SwingUtils.validateRootIfInvalid(target);

    // The highest view position that still fills the viewport, or zero when the view is shorter.
    int maxY = Math.max(0, viewport.getView().getHeight() - viewport.getHeight());

    int alignedY;
    // A target that started above the top keeps its hidden part hidden: height 200 with 120
    // visible gives 80 hidden, so a target at view y 1000 scrolls to 1080, capped at maxY.
    if (targetY < 0) {
      int targetHeight = target.getHeight();
      int hiddenTargetHeight = targetHeight - Math.min(this.targetHeight, targetHeight);
      alignedY = Math.min(computeTargetY() + hiddenTargetHeight, maxY);
    }
    else {
      // Otherwise the target returns to its old offset, limited to the viewport height: offset 50
      // and view y 900 give position 850, clamped to 0..maxY.
      int alignedTargetY = Math.min(targetY, viewport.getHeight());
      alignedY = Math.min(Math.max(0, computeTargetY() - alignedTargetY), maxY);
    }
    Point viewPosition = viewport.getViewPosition();
    viewPosition.y = alignedY;
    viewport.setViewPosition(viewPosition);
  }

  private int computeTargetY() {
    if (target == null) Asserts.fail();
    return SwingUtilities.convertPoint(target, 0, 0, viewport.getView()).y;
  }

  private JComponent findDeepestComponent() {
    return (JComponent)SwingUtilities.getDeepestComponentAt(viewport, 0, 0);
  }

  private JComponent target;
  private int targetY;
  private int targetHeight;
}
