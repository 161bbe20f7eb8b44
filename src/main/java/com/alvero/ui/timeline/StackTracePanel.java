/*
 * Builds a layered container that keeps a main view on layer 0 and can float a bordered callout of
 * stack details on layer 1 at its bottom-right corner. setView swaps the main view, and setMessage
 * and setFilter pass straight to the details panel. doLayout positions the callout and keeps it
 * clear of the main view's scroll bars when that view is a ContentScrollPane. The callout starts
 * hidden and is shown or hidden only through setScrollPaneVisible.
 */
package com.alvero.ui.timeline;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Spacing;
import com.alvero.n.callout.CalloutPanel;
import com.alvero.n.callout.Side;
import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.scroll.ContentScrollPane;
import com.alvero.obfuscator.timeline.TimePoint;

public final class StackTracePanel extends JLayeredPane {
  private final JPanel panel = new JPanel(new GridBagLayout());
  private final StackDetailsPanel content;
  private final CalloutPanel<StackDetailsPanel> scrollPane;
  /**
   * This is set only by setView. It is non-null only while the current view is a
   * ContentScrollPane, and doLayout then measures its scroll bars.
   */
  private ContentScrollPane scrollable;

  public StackTracePanel(final SnapshotDatabase profile) {
    if(profile == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    panel.setBorder(BorderFactory.createEmptyBorder());
    add(panel, Integer.valueOf(0), 0);

    // The details panel is handed the layer-0 base panel that holds the main view.
    this.content = new StackDetailsPanel(profile, panel);
    this.scrollPane = new CalloutPanel<StackDetailsPanel>(content);
    scrollPane.setSide(Side.NONE);
    scrollPane.setBorderColor(LafTheme.BORDER_COLOR);
    final int w = Spacing.toPixels(1.0);
    scrollPane.setPadding(new Insets(w, w, w, w));
    // The constructor ends with the callout detached, so a later call with true adds it.
    setScrollPaneVisible(false);
  }

  public final void setView(final JComponent view) {
    if(view == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Any other view type clears this reference, so doLayout stops reserving scroll-bar space left
    // over from a previous view.
    if (view instanceof ContentScrollPane) {
      scrollable = (ContentScrollPane) view;
    } else {
      scrollable = null;
    }
    panel.removeAll();
    panel.add(view, new LayoutConstraints(0, 0, 1, 1, 1d, 1d, Anchor.CENTER, Fill.BOTH));
    panel.revalidate();
    panel.repaint();
  }

  public final void setScrollPaneVisible(boolean show) {
    // Visibility is tracked by whether the callout has a parent. A call that repeats the current
    // state returns early, so the callout is never added twice.
    if ((scrollPane.getParent() != null) == show) {
      return;
    }
    if (show) {
      add(scrollPane, Integer.valueOf(1), 0);
    } else {
      remove(scrollPane);
    }
  }

  public final void setMessage(final String message) {
    content.setMessage(message);
  }

  public final void setFilter(final TimePoint filter) {
    content.setTimePoint(filter);
  }

  @Override
  public void doLayout() {
    final int w = getWidth();
    // Because doLayout is overridden, bounds are set by hand here, and the base panel always fills
    // the whole pane.
    panel.setBounds(0, 0, w, getHeight());
    Dimension size = scrollPane.getPreferredSize();
    int vsb = 0;
    int hsb = 0;
    if (scrollable != null) {
      JScrollBar sb = scrollable.getVerticalScrollBar();
      JScrollBar hb = scrollable.getHorizontalScrollBar();
      vsb = sb.getPreferredSize().width;
      hsb = hb.getPreferredSize().height;
    }
    // The callout keeps its preferred size and is anchored bottom-right, inset by the scroll-bar
    // sizes. For example, a 400x300 pane with a 200x100 callout and 15px bars puts it at (185,
    // 185).
    scrollPane.setBounds(w - size.width - vsb, getHeight() - size.height - hsb, size.width, size.height);
  }
}
