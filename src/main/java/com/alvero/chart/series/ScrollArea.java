/*
 * Lays out a chart's side content, plot viewport and horizontal scroll bar by hand, on a null
 * layout. The side content fills a left strip whose width comes from the chart's domain, and the
 * viewport takes the rest. The scroll bar sits beneath the viewport only when the scale is not
 * dynamic and the chart asks for it. Layout also hands the canvas height to the axis config and
 * re-syncs the scroll bar when the viewport width changes.
 */
package com.alvero.chart.series;

import com.alvero.obfuscator.timeline.ScaleMode;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

final class ScrollArea extends JPanel {

  private JComponent content;
  final CurveChart owner;

  ScrollArea(CurveChart owner) {
    super(null);
    this.owner = owner;
    add(owner.viewport);
    setOpaque(false);
  }

  @Override
  protected void paintComponent(Graphics g) {
    // Nothing to do
  }

  public JComponent getContent() {
    return content;
  }

  public void setContent(JComponent content) {
    JComponent old = this.content;
    if (old != null) {
      remove(old);
    }
    if (content != null) {
      add(content);
    }
    this.content = content;
  }

  private int getLeftWidth() {
    return owner.domain.getComponentWidth();
  }

  @Override
  public Dimension getPreferredSize() {
    JScrollBar horizontalScrollBar = owner.getScrollBar();
    Dimension scrollBarSize = horizontalScrollBar != null && horizontalScrollBar.isVisible()
                              ? horizontalScrollBar.getPreferredSize()
                              : CurveChart.emptySize;
    // A static scale asks for plot width up to the tick count, capped at the scroll bar's
    // preferred width; other scales ask for none beyond the side strip. Example: 500 ticks and a
    // 120-pixel scroll bar give 120.
    int constraintedCountersWidth =
        owner.scaleSpec.getType() == ScaleMode.STATIC ? Math.min(owner.timeScale.getTicks(), scrollBarSize.width) : 0;
    return new Dimension(getLeftWidth() + constraintedCountersWidth,
                         owner.plotHost.getPreferredSize().height + scrollBarSize.height);
  }

  @Override
  public void doLayout() {
    int width = getWidth();
    int height = getHeight();
    // Nothing is laid out while the panel has no area.
    if (width <= 0|| height <= 0) {
      return;
    }

    // Kept so that a width change can be detected below.
    int oldViewportWidth = owner.viewport.getWidth();
    int sideBarWidth = getLeftWidth();
    int plotWidth = Math.max(0, width - sideBarWidth);
    boolean dynamicScale = owner.scaleSpec.getType() == ScaleMode.DYNAMIC;
    JScrollBar horizontalScrollBar = owner.getScrollBar();
    boolean showHScroll = !dynamicScale && horizontalScrollBar != null && owner.shouldShowScrollBar(plotWidth);
    Dimension scrollBarSize = horizontalScrollBar != null && showHScroll ? horizontalScrollBar.getPreferredSize()
                              : CurveChart.emptySize;
    if (content != null) {
      content.setBounds(0, 0, sideBarWidth, height);
    }
    // Height minus the scroll bar goes to the viewport, and that minus the footer goes to the
    // canvas, each clamped at zero. Example: a height of 300, a 15-pixel scroll bar and a 20-pixel
    // footer give 285 and 265.
    int graphHeight = Math.max(0, height - scrollBarSize.height);
    owner.viewport.setBounds(sideBarWidth, 0, plotWidth, graphHeight);

    JComponent footer = owner.plotHost.getSouth();
    int footerHeight = footer != null ? footer.getPreferredSize().height : 0;
    int canvasHeight = Math.max(0, graphHeight - footerHeight);
    // The canvas height in pixels becomes the axis config's tick count.
    owner.config.setTickCount(canvasHeight);

    if (horizontalScrollBar != null) {
      horizontalScrollBar.setVisible(showHScroll);
      horizontalScrollBar.setBounds(sideBarWidth, height - scrollBarSize.height, plotWidth, scrollBarSize.height);
    }

    if (dynamicScale) {
      owner.refreshScales();
    }
    // Re-syncs only on a real width change and only while scrollGuard is zero.
    if (oldViewportWidth != plotWidth && owner.scrollGuard == 0) {
      owner.syncScrollBar();
    }
  }
}
