/*
 * Draws a horizontal bar for the span from start to end, scaled against total across the component
 * width, with an optional thin center line behind it. Callers set the values and colors through
 * setters, and paintComponent reads them on each paint. Most Swing plumbing is stubbed out:
 * listener registration, notify calls, repaint, revalidation and property events do nothing, and
 * methods such as refresh, detach and handleEvent throw UnsupportedOperationException, so the bar
 * works only as a passive painter.
 */
package com.alvero.ui;

import com.alvero.treetable.SearchComponentUi;
import com.alvero.util.Asserts;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerListener;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyListener;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.event.AncestorListener;

public final class RangeBar extends JComponent implements SearchComponentUi {
  private Color fillColor;
  /**
   * May be null, which skips the center line.
   */
  private Color lineColor;
  /**
   * Scale for start and end; while it is zero or negative nothing is drawn.
   */
  private long total;
  private long start;
  private long end;

  public RangeBar(Color color) {
    if (color == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    fillColor = color;
    // Runs the same setup as a look-and-feel change, which turns on text antialiasing for this
    // component.
    updateUI();
  }

  /**
   * No setter triggers a repaint, since repaint is overridden to do nothing; new values show on
   * the next paint started elsewhere.
   */
  public void setFillColor(Color fillColor) {
    if (fillColor == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.fillColor = fillColor;
  }

  public final void setLineColor(Color lineColor) {
    this.lineColor = lineColor;
  }

  public void setTotal(long total) {
    this.total = total;
  }

  public void setStart(long start) {
    this.start = start;
  }

  public void setEnd(long end) {
    this.end = end;
  }

  @Override
  public void updateUI() {
    super.updateUI();
    GraphicsUtils.enableTextAntialiasing(this);
  }

  /**
   * Zeroing total makes paintComponent draw nothing until a positive total is set again.
   */
  public final void reset() {
    start = 0;
    end = 0;
    total = 0;
  }

  @Override
  protected final void paintComponent(Graphics g) {
    validate();

    // Expects the graphics to carry a clip rectangle; a null clip goes to Asserts.fail.
    if (g.getClipBounds() == null) {
      Asserts.fail();
    }

    final int h = getHeight();
    final int w = getWidth();
    // An empty range where start equals end still passes this check and paints.
    if (total <= 0 || start > end || w <= 0 || h <= 0) {
      return;
    }

    if (lineColor != null) {
      g.setColor(lineColor);
      // Rounds the vertical midpoint: h 9 gives 5, and h 10 gives (int) 5.5, which is 5.
      final int y = (int) (h / 2d + 0.5d);
      g.drawLine(0, y, w - 1, y);
    }

    // Scales in long arithmetic before the cast: with w 200, total 1000, start 250 and end 500, x
    // is 50 and x2 is 100; x2 is capped at w when end passes total.
    final int x = (int) (start * w / total);
    final int x2 = Math.min((int) (end * w / total), w);
    g.setColor(fillColor);
    // The bar covers the middle half of the height: h 20 gives y 5 and a height of 10; width is at
    // least 1, so an empty range still shows a one-pixel mark.
    final int y = h / 4;
    g.fillRect(x, y, Math.max(x2 - x, 1), h - y * 2);
  }

  @Override
  public void updateBorder() {
    // Every method in this class that throws UnsupportedOperationException fails on any call, so
    // code holding the bar as a SearchComponentUi must not invoke them.
    throw new UnsupportedOperationException();
  }

  @Override
  public void setBounds2(Rectangle r) {
    throw new UnsupportedOperationException();
  }

  /**
   * addNotify and removeNotify are both empty, so the JComponent steps for joining or leaving a
   * container hierarchy are skipped.
   */
  @Override
  public final void removeNotify() {
  }

  /**
   * The add and remove overrides for AWT and Swing listeners are empty, so listeners passed in are
   * never stored or called.
   */
  @Override
  public final void removePropertyChangeListener(PropertyChangeListener listener) {
  }

  @Override
  public final void addAncestorListener(AncestorListener listener) {
  }

  @Override
  public final void addNotify() {
  }

  @Override
  public final void addComponentListener(ComponentListener l) {
  }

  @Override
  public final void addContainerListener(ContainerListener l) {
  }

  @Override
  public final void addFocusListener(FocusListener l) {
  }

  @Override
  public final void addHierarchyBoundsListener(HierarchyBoundsListener l) {
  }

  @Override
  public final void addHierarchyListener(HierarchyListener l) {
  }

  @Override
  public final void addInputMethodListener(InputMethodListener l) {
  }

  @Override
  public final void addKeyListener(KeyListener l) {
  }

  @Override
  public final void addMouseListener(MouseListener l) {
  }

  @Override
  public final void addMouseMotionListener(MouseMotionListener l) {
  }

  @Override
  public final void addMouseWheelListener(MouseWheelListener l) {
  }

  @Override
  public final void addPropertyChangeListener(PropertyChangeListener listener) {
  }

  @Override
  public final void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
  }

  @Override
  public final void addVetoableChangeListener(VetoableChangeListener listener) {
  }

  /**
   * Unlike the empty listener overrides, addListener and removeListener throw.
   */
  @Override
  public void addListener(PropertyChangeListener listener) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void removeAncestorListener(AncestorListener listener) {
  }

  @Override
  public final void removeComponentListener(ComponentListener l) {
  }

  @Override
  public final void removeContainerListener(ContainerListener l) {
  }

  @Override
  public final void removeFocusListener(FocusListener l) {
  }

  @Override
  public final void removeHierarchyBoundsListener(HierarchyBoundsListener l) {
  }

  @Override
  public final void removeHierarchyListener(HierarchyListener l) {
  }

  @Override
  public final void removeInputMethodListener(InputMethodListener l) {
  }

  @Override
  public final void removeKeyListener(KeyListener l) {
  }

  @Override
  public final void removeMouseListener(MouseListener l) {
  }

  @Override
  public final void removeMouseMotionListener(MouseMotionListener l) {
  }

  @Override
  public final void removeMouseWheelListener(MouseWheelListener l) {
  }

  @Override
  public final void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
  }

  @Override
  public final void removeVetoableChangeListener(VetoableChangeListener listener) {
  }

  @Override
  public void removeListener(PropertyChangeListener listener) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void handleEvent(long when, int x, int y, int w, int h) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void refresh() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void detach() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void isActive() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void layoutChildren() {
    throw new UnsupportedOperationException();
  }

  @Override
  public DropTarget getDropTarget2() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void paintForeground(Graphics g) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void firePropertyChange2(String propertyName, Object oldValue, Object newValue) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void revalidate2() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setFlags(String propertyName, boolean oldValue, boolean newValue) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void paintBackground(Graphics g) {
    throw new UnsupportedOperationException();
  }

  /**
   * Empty, though paintComponent calls it on every paint.
   */
  @Override
  public void validate() {
  }

  /**
   * The repaint overloads here do nothing, so the bar is redrawn only when painted some other way,
   * such as when its parent paints.
   */
  @Override
  public final void repaint() {
  }

  @Override
  public final void repaint(Rectangle r) {
  }

  @Override
  public final void repaint(long tm, int x, int y, int width, int height) {
  }

  /**
   * Every firePropertyChange overload and fireVetoableChange is empty, so no property or veto
   * events leave this component.
   */
  @Override
  public final void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
  }

  @Override
  public final void firePropertyChange(String propertyName, byte oldValue, byte newValue) {
  }

  @Override
  public final void firePropertyChange(String propertyName, char oldValue, char newValue) {
  }

  @Override
  public final void firePropertyChange(String propertyName, double oldValue, double newValue) {
  }

  @Override
  public final void firePropertyChange(String propertyName, float oldValue, float newValue) {
  }

  @Override
  public final void firePropertyChange(String propertyName, int oldValue, int newValue) {
  }

  @Override
  public final void firePropertyChange(String propertyName, long oldValue, long newValue) {
  }

  @Override
  protected final void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
  }

  @Override
  public final void firePropertyChange(String propertyName, short oldValue, short newValue) {
  }

  @Override
  protected final void fireVetoableChange(String propertyName, Object oldValue, Object newValue) {
  }

  /**
   * Children and border are never painted; only paintComponent draws.
   */
  @Override
  protected final void paintChildren(Graphics g) {
  }

  @Override
  protected void paintBorder(Graphics g) {
  }

  /**
   * No transfer handler or drop target is reported, and the matching setters ignore their
   * arguments.
   */
  @Override
  public final TransferHandler getTransferHandler() {
    return null;
  }

  @Override
  public final DropTarget getDropTarget() {
    return null;
  }

  /**
   * invalidate and revalidate are empty, so this component never marks layout as needing work.
   */
  @Override
  public final void invalidate() {
  }

  @Override
  public final void revalidate() {
  }

  @Override
  public final void setDropTarget(DropTarget dt) {
  }

  @Override
  public final void setTransferHandler(TransferHandler newHandler) {
  }
}
