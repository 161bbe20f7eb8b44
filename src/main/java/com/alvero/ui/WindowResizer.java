/*
 * Frame panel of a FloatingWindow. It lays out and paints a rounded title band above the content,
 * and turns button-1 presses into moving or resizing the window within the overlay pane. A press
 * records the hit region in resizeEdge and the press point in dragStart; motion events then call
 * dragWindow for the title band or resizeWindow for an edge strip, and a release clears both. The
 * press handler and updateCursor both use hitTest, so the cursor shows the action a press would
 * start.
 */
package com.alvero.ui;

import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.laf.MenuDefaults;
import com.alvero.ui.laf.RestoringGraphics2D;
import com.alvero.n.menu.OverlayPane;
import com.alvero.util.Assertions;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

final class WindowResizer extends JPanel {
  WindowResizer(FloatingWindow window, ActionDialog content, String windowTitle) {
    super(null);
    if (content == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (windowTitle == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.window = window;
    setOpaque(false);

    titleLabel = new TitleLabel(this, windowTitle, window);
    add(titleLabel);

    this.content = content;
    // With the null layout these constraints place nothing; doLayout sets the content bounds.
    add(
        content,
        new LayoutConstraints(
            0,
            1,
            1,
            1,
            1.0D,
            1.0D,
            Anchor.CENTER,
            Fill.BOTH,
            new Insets(
                Spacing.toPixels(2.0D),
                Spacing.toPixels(1.0D),
                Spacing.toPixels(1.0D),
                Spacing.toPixels(1.0D))));
    setFocusCycleRoot(true);
    // mouse and mouse motion events
    enableEvents(48L);
  }

  private final JLabel titleLabel;
  private final ActionDialog content;
  final FloatingWindow window;

  /**
   * The title band is the label height with GAP above and below, e.g. 16 + 2 × 4 = 24 pixels for a
   * GAP of 4.
   */
  private Dimension titleSize() {
    Dimension labelSize = titleLabel.getPreferredSize();
    int height = FloatingWindow.GAP + labelSize.height + FloatingWindow.GAP;
    return new Dimension(labelSize.width, height);
  }

  @Override
  public void doLayout() {
    int height = titleSize().height;
    Dimension prefSize = titleLabel.getPreferredSize();
    // Centres the label in the band: a width of 300 and a label of 80 × 16 in a 24-pixel band put
    // it at (110, 4).
    int x = Assertions.roundToInt((getWidth() - prefSize.width) / 2.0D);
    int y = Assertions.roundToInt((height - prefSize.height) / 2.0D);
    titleLabel.setBounds(x, y, prefSize.width, prefSize.height);

    // The content fills the rest inside INSETS; with INSETS of 8 it starts at (8, 32) and is 284
    // wide for that width.
    int i = height + FloatingWindow.INSETS.top;
    int j = FloatingWindow.INSETS.left;
    int k = getWidth() - FloatingWindow.INSETS.left - FloatingWindow.INSETS.right;
    int l = getHeight() - i - FloatingWindow.INSETS.bottom;
    content.setBounds(j, i, k, l);
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension contentSize = content.getPreferredSize();
    Dimension titleSize = titleSize();
    int width = Math.max(titleSize.width, contentSize.width);
    // Mirrors doLayout, so at this size the content gets its own preferred height and at least its
    // preferred width.
    int height = titleSize.height + FloatingWindow.INSETS.top + contentSize.height + FloatingWindow.INSETS.bottom;
    return new Dimension(
        FloatingWindow.INSETS.left + width + FloatingWindow.INSETS.right,
        height);
  }

  @Override
  protected void paintComponent(Graphics gr) {
    RestoringGraphics2D g2 = new RestoringGraphics2D(gr);
    try {
      g2.getAntialiasHint();
      MenuDefaults menuDefaults = LafTheme.MENU_DEFAULTS;
      int titleHeight = titleSize().height;
      g2.setColor(menuDefaults.background);
      // The title fill extends one corner radius below the band, so only its top corners show
      // rounded.
      g2.fillRoundRect(0, 0, getWidth(), titleHeight + FloatingWindow.cornerRadius(), FloatingWindow.cornerRadius(), FloatingWindow.cornerRadius());

      g2.setColor(UIManager.getColor("Panel.background"));
      // This strip hides the title fill's rounded bottom corners and the top 5 pixels of the body
      // fill below them.
      g2.fillRect(0, titleHeight, getWidth(), FloatingWindow.cornerRadius() + 5);
      g2.fillRoundRect(
          0,
          titleHeight + FloatingWindow.cornerRadius(),
          getWidth(),
          getHeight() - (titleHeight + FloatingWindow.cornerRadius()),
          FloatingWindow.cornerRadius(),
          FloatingWindow.cornerRadius());

      g2.setColor(menuDefaults.separator);
      g2.drawLine(0, titleHeight, getWidth(), titleHeight);
    } finally {
      g2.restore();
    }
  }

  // Returns the Cursor type for the border under the point, MOVE_CURSOR for the title bar, or
  // DEFAULT_CURSOR.
  private int hitTest(int x, int y) {
    // During a drag the press point is tested instead of the current point, so the region chosen
    // at the press holds for the whole drag.
    int x0 = dragStart != null ? dragStart.x : x;
    int y0 = dragStart != null ? dragStart.y : y;

    // Each side is a HANDLE_SIZE strip. Top is tested first, so in a window shorter than two
    // handles, a point in both strips counts as top.
    boolean top = (y0 >= 0) && (y0 <= FloatingWindow.HANDLE_SIZE);
    boolean left = (x0 >= 0) && (x0 <= FloatingWindow.HANDLE_SIZE);
    boolean bottom = (y0 >= getHeight() - FloatingWindow.HANDLE_SIZE)
        && (y0 <= getHeight());
    boolean right = (x0 >= getWidth() - FloatingWindow.HANDLE_SIZE)
        && (x0 <= getWidth());

    int hit;
    // Left is checked before right, so in a panel narrower than two handles a point in both strips
    // counts as left; with HANDLE_SIZE 4 in a 200 × 100 panel, (198, 50) gives E_RESIZE_CURSOR and
    // (100, 10) in a 24-pixel band gives MOVE_CURSOR.
    if (top) {
      if (left) {
        hit = Cursor.NW_RESIZE_CURSOR;
      } else {
        if (right) {
          hit = Cursor.NE_RESIZE_CURSOR;
        } else {
          hit = Cursor.N_RESIZE_CURSOR;
        }
      }
    } else {
      if (left) {
        if (bottom) {
          hit = Cursor.SW_RESIZE_CURSOR;
        } else {
          hit = Cursor.W_RESIZE_CURSOR;
        }
      } else {
        if (bottom) {
          if (right) {
            hit = Cursor.SE_RESIZE_CURSOR;
          } else {
            hit = Cursor.S_RESIZE_CURSOR;
          }
        } else {
          if (right) {
            hit = Cursor.E_RESIZE_CURSOR;
          } else if ((y0 >= FloatingWindow.HANDLE_SIZE) && (y0 < titleSize().height)) {
            hit = Cursor.MOVE_CURSOR;
          } else {
            hit = Cursor.DEFAULT_CURSOR;
          }
        }
      }
    }
    return hit;
  }

  private void dragWindow(MouseEvent mouseEvent) {
    if (dragStart == null) return;
    Rectangle initialBounds = window.getBounds();
    // dragStart is a point in this panel, which moves with the window, so the mouse offset from it
    // is the motion since the last applied move.
    int x = mouseEvent.getX() - dragStart.x;
    int y = mouseEvent.getY() - dragStart.y;
    int margin = window.getMargin();
    OverlayPane overlayPane = OverlayPane.from(this);
    // The window may overhang the overlay by margin on each side: an overlay width of 800, window
    // width of 300 and margin of 10 keep x between -10 and 510.
    x =
        Math.max(
            -margin,
            Math.min(initialBounds.x + x, overlayPane.getWidth() - initialBounds.width + margin));
    y =
        Math.max(
            -margin,
            Math.min(initialBounds.y + y, overlayPane.getHeight() - initialBounds.height + margin));
    if ((initialBounds.x == x) && (initialBounds.y == y)) return;
    window.setLocation(x, y);
    // The anchor is set before the location, as setRelativeLocation expects.
    window.setAnchor(WindowAnchor.RELATIVE);

    // The location is kept relative to the parent window, or to the overlay pane when there is
    // none.
    Point relativeLocation = SwingUtilities.convertPoint(window, 0, 0, window.parent != null ? window.parent : overlayPane);
    window.setRelativeLocation(relativeLocation);

    overlayPane.repaint(initialBounds.union(window.getBounds()));
  }

  private void resizeWindow(MouseEvent mouseEvent) {
    if (dragStart == null) return;
    Rectangle initialBounds = window.getBounds();
    OverlayPane overlayPane = OverlayPane.from(this);
    Point mousePoint =
        overlayPane.convertPoint(
            mouseEvent.getComponent(),
            mouseEvent.getPoint());
    // The mouse is clamped to the overlay pane in the pane's coordinates, then converted back into
    // this panel's.
    Point clampedPoint =
        SwingUtilities.convertPoint(
            overlayPane,
            new Point(
                Math.min(overlayPane.getWidth(), Math.max(0, mousePoint.x)),
                Math.min(overlayPane.getHeight(), Math.max(0, mousePoint.y))),
            this);

    // The window's preferred size acts as the minimum, and a drag past it stops at that size.
    Dimension preferredSize = window.getPreferredSize();
    int minWidth = preferredSize.width;
    int minHeight = preferredSize.height;

    Rectangle resizeRect = new Rectangle(initialBounds);
    int screenPadding = window.getMargin();

    int deltaX = clampedPoint.x - dragStart.x;
    if ((resizeEdge == Cursor.W_RESIZE_CURSOR) || (resizeEdge == Cursor.NW_RESIZE_CURSOR) || (resizeEdge == Cursor.SW_RESIZE_CURSOR)) {
      // Westward growth is capped so the left edge goes no further than padding past the overlay's
      // left side: x 100, width 300, minimum 200, padding 10 and deltaX -50 give width 350 at x
      // 50.
      int newWidth = Math.max(minWidth, resizeRect.width - deltaX);
      int leftEdge = Math.min(initialBounds.x + initialBounds.width + screenPadding, newWidth) - resizeRect.width;

      // dragStart needs no change here, since this panel's origin moves with the left edge under
      // the mouse.
      resizeRect.x -= leftEdge;
      resizeRect.width += leftEdge;
    } else if ((resizeEdge == Cursor.E_RESIZE_CURSOR) || (resizeEdge == Cursor.NE_RESIZE_CURSOR) || (resizeEdge == Cursor.SE_RESIZE_CURSOR)) {
      int newWidth = Math.max(minWidth, resizeRect.width + deltaX);
      int rightEdge = Math.min(
          overlayPane.getWidth() + screenPadding - initialBounds.x,
          newWidth) - resizeRect.width;
      resizeRect.width += rightEdge;

      // The origin stays put while the right edge, capped at padding past the overlay, moves; the
      // reference point follows the edge, so growing by 40 moves dragStart.x 40 to the right.
      dragStart.x += rightEdge;
    }
    int deltaY = clampedPoint.y - dragStart.y;
    if ((resizeEdge == Cursor.N_RESIZE_CURSOR) || (resizeEdge == Cursor.NW_RESIZE_CURSOR) || (resizeEdge == Cursor.NE_RESIZE_CURSOR)) {
      // The vertical steps mirror the horizontal ones, with the top edge capped at padding above
      // the overlay and the bottom edge at padding below it.
      int newHeight = Math.max(minHeight, resizeRect.height - deltaY);
      int topEdge = Math.min(initialBounds.y + initialBounds.height + screenPadding, newHeight) - resizeRect.height;

      resizeRect.y -= topEdge;
      resizeRect.height += topEdge;
    } else if ((resizeEdge == Cursor.S_RESIZE_CURSOR) || (resizeEdge == Cursor.SW_RESIZE_CURSOR) || (resizeEdge == Cursor.SE_RESIZE_CURSOR)) {
      int newHeight = Math.max(minHeight, resizeRect.height + deltaY);
      int bottomEdge = Math.min(overlayPane.getHeight() + screenPadding - initialBounds.y, newHeight) - resizeRect.height;

      resizeRect.height += bottomEdge;

      dragStart.y += bottomEdge;
    }
    // A drag that changes nothing, such as one held at the minimum size, returns here.
    if (resizeRect.equals(window.getBounds())) return;
    window.setBounds(resizeRect);
    window.setAnchor(WindowAnchor.RELATIVE);

    Point relativeLocation = SwingUtilities.convertPoint(window, 0, 0, window.parent != null ? window.parent : overlayPane);
    window.setRelativeLocation(relativeLocation);
    window.revalidate();

    overlayPane.repaint(initialBounds.union(resizeRect));
  }

  @Override
  protected void processMouseEvent(MouseEvent mouseEvent) {
    // A button 1 press records the edge and press point; a release clears them.
    if (MouseEvent.BUTTON1 == mouseEvent.getButton()) {
      if (MouseEvent.MOUSE_PRESSED == mouseEvent.getID()) {
        resizeEdge = hitTest(mouseEvent.getX(), mouseEvent.getY());
        dragStart = mouseEvent.getPoint();
      } else if (MouseEvent.MOUSE_RELEASED == mouseEvent.getID()) {
        resizeEdge = Cursor.DEFAULT_CURSOR;
        dragStart = null;
      }
    }
    // The cursor is updated after the press is recorded, so a press in the title band shows the
    // move cursor at once.
    updateCursor(mouseEvent);
    super.processMouseEvent(mouseEvent);
  }

  @Override
  protected void processMouseMotionEvent(MouseEvent mouseEvent) {
    // A drag with edge DEFAULT_CURSOR, begun outside every handle and the title, reaches
    // Assertions.fail.
    if (MouseEvent.MOUSE_DRAGGED == mouseEvent.getID()) {
      if (resizeEdge == Cursor.DEFAULT_CURSOR) {
        Assertions.fail();
      } else if (resizeEdge == Cursor.MOVE_CURSOR) {
        dragWindow(mouseEvent);
      } else {
        resizeWindow(mouseEvent);
      }
    }
    updateCursor(mouseEvent);
    super.processMouseMotionEvent(mouseEvent);
  }

  /**
   * Press point in this panel's coordinates, or null when no button-1 press is active; east and
   * south resizes shift it.
   */
  private Point dragStart;
  /**
   * Cursor type from hitTest at the press; its default 0 equals Cursor.DEFAULT_CURSOR.
   */
  private int resizeEdge;

  private void updateCursor(MouseEvent mouseEvent) {
    if (mouseEvent == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    int hit = hitTest(mouseEvent.getX(), mouseEvent.getY());

    Cursor cursor;
    // Over the title band the move cursor shows only while dragging; otherwise the null cursor
    // makes the panel use its parent's cursor.
    if (hit == Cursor.MOVE_CURSOR) {
      cursor = dragStart != null ? Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR) : null;
    } else if (hit != Cursor.DEFAULT_CURSOR) {
      cursor = Cursor.getPredefinedCursor(hit);
    } else {
      cursor = null;
    }
    setCursor(cursor);
  }
}
