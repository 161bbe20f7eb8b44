/*
 * After normal painting, draws the message panel when showsMessage allows it, which by default
 * means whenever the text is not empty; subclasses may move it down with getTopMargin.
 */
package com.alvero.ui.scroll;

import com.alvero.ui.Fonts;
import com.alvero.ui.SearchablePanel;
import com.alvero.ui.laf.ComboPopupBorder;
import com.alvero.ui.laf.LafTheme;
import com.alvero.treetable.TreeTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/** Scroll pane that paints a message centered over its viewport. */
public class ContentScrollPane extends JScrollPane {
  public ContentScrollPane() {
    this(null);
  }

  public ContentScrollPane(final Component view) {
    super(view);

    // The scroll step becomes one label-font line for any view other than a TreeTable.
    if (!(view instanceof TreeTable)) {
      getVerticalScrollBar().setUnitIncrement(Fonts.getLabelFont().getSize());
    }
    content.setOpaque(false);
    add(content);
  }

  private final SearchablePanel content = new SearchablePanel();

  public final SearchablePanel getContent() {
    final SearchablePanel result = content;
    if (result == null) throw new IllegalStateException("Method must not return null");

    return result;
  }

  @Override
  public JScrollBar createVerticalScrollBar() {
    JScrollBar scrollBar = super.createVerticalScrollBar();
    // Any Throwable from the border swap is ignored, so the bar is still returned.
    try {
      if (scrollBar.getBorder() instanceof ComboPopupBorder) {
        scrollBar.setBorder(LafTheme.SCROLL_BAR.rightLineBorder);
      }
    }
    catch (Throwable ignored) {
    }
    return scrollBar;
  }

  @Override
  protected final JViewport createViewport() {
    return new BackgroundViewport();
  }

  protected boolean showsMessage() {
    return !content.isEmpty();
  }

  public boolean centered;

  public final void setMessage(final String message) {
    content.setText(message);
    // Repaints so that a new message is shown and a cleared one is removed.
    repaint();
  }

  protected int getTopMargin() {
    return 0;
  }

  @Override
  public void paint(final Graphics g) {
    super.paint(g);
    final JComponent content = this.content;

    // The message is painted over the pane only when showsMessage returns true.
    if (!showsMessage()) return;

    // Double buffering is switched off for this direct paint and turned back on at the end.
    final boolean doubleBuffered = content.isDoubleBuffered();
    if (doubleBuffered) content.setDoubleBuffered(false);

    // Sizing the panel to its preferred size at negative coordinates and validating it lays out
    // its children before it is painted through the translated graphics.
    final Dimension contentSize = content.getPreferredSize();
    content.setBounds(-contentSize.width, -contentSize.height, contentSize.width, contentSize.height);
    content.validate();

    // Centers across the pane width and within the viewport height, never above the top margin:
    // with viewport height 300 and message height 500 the vertical offset is the top margin alone.
    final int translateX = (getWidth() - content.getWidth()) / 2;
    final int translateY = getTopMargin() + Math.max(0, (getViewport().getHeight() - content.getHeight()) / 2);
    g.translate(translateX, translateY);
    try {
      content.paint(g);
    }
    finally {
      g.translate(-translateX, -translateY);
    }
    if (doubleBuffered) content.setDoubleBuffered(true);
  }
}
