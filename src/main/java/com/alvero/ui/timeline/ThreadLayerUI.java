/*
 * Decorates one thread row. It paints the wrapped ThreadViewPanel normally, then, when the owner's
 * thread id equals the view model's current index, fills selection-colored strips of the theme's
 * marker width down the left and right edges.
 */
package com.alvero.ui.timeline;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.LayerUI;

import com.alvero.ui.laf.LafTheme;

final class ThreadLayerUI extends LayerUI<ThreadViewPanel>
{
  private ThreadLayerUI(ThreadListView owner)
  {
    super();

    this.owner = owner;
  }

  final ThreadListView owner;

  @Override
  public void paint(Graphics graphics, JComponent component)
  {
    if (graphics == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (component == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    super.paint(graphics, component);
    // the current thread is marked with bars at both edges
    if (owner.groups.thread.id == owner.viewModel.getCurrentIndex()) {
      Graphics2D g2 = (Graphics2D) graphics;

      g2.setColor(LafTheme.selectionColor);

      int markerWidth = LafTheme.getStateHolder().markerWidth;

      int height = component.getHeight();

      g2.fillRect(0, 0, markerWidth, height);

      g2.fillRect(component.getWidth() - markerWidth, 0, markerWidth, height);
    }
  }

  /**
   * The marker argument is ignored; it only reaches the private constructor, and callers pass
   * null.
   */
  public ThreadLayerUI(ThreadListView owner, ConstructorMarker marker)
  {
    this(owner);
  }
}
