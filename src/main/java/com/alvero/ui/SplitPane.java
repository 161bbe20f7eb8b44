/*
 * Swing panel holding up to two children, laid out side by side or stacked, with a dotted divider
 * the user drags to resize them. Two proportions are kept: proportion is the default set by
 * setProportion, and appliedProportion is what layout actually uses. A double click or the restore
 * action reapplies the default, while dragging changes only the applied value. doLayout splits the
 * inner length through computeChildSizes, and paintComponent draws the divider in the gap. The
 * mouse handlers record a baseline on press and turn the drag distance into a new applied
 * proportion.
 */
package com.alvero.ui;

import com.alvero.ui.laf.LafTheme;
import com.alvero.util.Asserts;
import com.alvero.util.UnexpectedValueException;
import org.jetbrains.annotations.NotNull;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class SplitPane extends JPanel {
    private Orientation orientation;
    private JComponent firstComponent;
    private JComponent secondComponent;
    private int dividerSize = 4;
    /**
     * Default share of space for the first component, from 0 to 1; package-visible so
     * RestoreDefaultProportionAction can reapply it.
     */
    double proportion;
    /**
     * Share actually used by layout. It starts at 0.0 by Java default, so the constructor's
     * setProportion(0.5) differs from it and takes effect.
     */
    private double appliedProportion;
    /**
     * The first component's width or height at the last press; each drag adds its offset to this.
     */
    private int dragStartSize;
    /**
     * Location of the last press; it stays null until the first press, and drags before then are
     * ignored.
     */
    private Point dragStartPoint;

    public SplitPane(final Orientation orientation) {
        super();
        if (orientation == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.orientation = orientation;
        setProportion(0.5);
        // Enabling these masks makes processMouseEvent and processMouseMotionEvent receive events
        // even with no listeners registered.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        // The panel's popup menu offers restoring the default split and flipping the orientation.
        PopupMenus.attachPopupMenu(this, Arrays.asList(new RestoreDefaultProportionAction(this), new ChangeOrientationAction(this)));
    }

    @Override
    public final boolean isValidateRoot() {
        return true;
    }

    public final int getDividerSize() {
        return dividerSize;
    }

    public final void setDividerSize(final int dividerSize) {
        this.dividerSize = dividerSize;
        revalidate();
    }

    /**
     * The gap is dividerSize only when both children exist, and otherwise zero, so a lone child
     * fills the panel.
     */
    private int dividerSpace() {
        return firstComponent != null && secondComponent != null ? dividerSize : 0;
    }

    private boolean isDividerVisible() {
        return dividerSpace() > 0;
    }

    public final JComponent getFirstComponent() {
        return firstComponent;
    }

    /**
     * The old child is removed from the container before the new one is added; null leaves that
     * side empty, which also hides the divider.
     */
    public void setFirstComponent(final JComponent firstComponent) {
        if (this.firstComponent != null) {
            remove(this.firstComponent);
        }
        this.firstComponent = firstComponent;
        if (this.firstComponent != null) {
            add(this.firstComponent);
        }
        revalidate();
        repaint();
    }

    public JComponent getSecondComponent() {
        return secondComponent;
    }

    public void setSecondComponent(final JComponent secondComponent) {
        if (this.secondComponent != null) {
            remove(this.secondComponent);
        }
        this.secondComponent = secondComponent;
        if (this.secondComponent != null) {
            add(this.secondComponent);
        }
        revalidate();
        repaint();
    }

    public final double getProportion() {
        return proportion;
    }

    /**
     * Rejects values outside 0..1, stores the default, and applies it at once.
     */
    public final void setProportion(final double proportion) {
        if (proportion < 0 || proportion > 1) {
            throw new IllegalArgumentException("Wrong proportion: " + proportion);
        }
        this.proportion = proportion;
        applyProportion(proportion);
    }

    public void applyProportion(final double proportion) {
        if (proportion < 0 || proportion > 1) {
            throw new IllegalArgumentException("Wrong proportion: " + proportion);
        }
        // Returns early when the value is unchanged, so reapplying the same value causes no
        // relayout or repaint.
        if (proportion == appliedProportion) {
            return;
        }
        appliedProportion = proportion;
        // The children are invalidated so that the revalidate below lays them out again at their
        // new sizes.
        if (firstComponent != null) {
            firstComponent.invalidate();
        }
        if (secondComponent != null) {
            secondComponent.invalidate();
        }
        revalidate();
        repaint();
    }

    public @NotNull
    final Orientation getOrientation() {
        Orientation orientation = this.orientation;
        if (orientation == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return orientation;
    }

    public void setOrientation(@NotNull final Orientation orientation) {
        if (orientation == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.orientation = orientation;
        revalidate();
        repaint();
    }

    @SuppressWarnings("PointlessArithmeticExpression")
    private void layoutLeftRight() {
        final int width = getWidth();
        final int height = getHeight();
        final Insets insets = getInsets();
        // Insets are subtracted so the children and the divider fit inside any border.
        final int innerWidth = width - insets.left - insets.right;
        final int innerHeight = height - insets.top - insets.bottom;
        // The width is split, and every child takes the full inner height.
        final SplitSizes sizes = computeChildSizes(innerWidth);
        int y = insets.top;
        int x = insets.left;
        if (firstComponent != null) {
            firstComponent.setBounds(x, y, sizes.firstSize, innerHeight);
            x += sizes.firstSize;
        }
        // The second child starts after the gap, which is zero when either child is missing. For
        // example, with width 204, no insets, divider 4 and proportion 0.5, the first child gets x
        // 0..99, the gap is 100..103, and the second child starts at 104 with width 100.
        x += dividerSpace(); //Optional divider
        if (secondComponent != null) {
            secondComponent.setBounds(x, y, sizes.secondSize, innerHeight);
        }
    }

    @SuppressWarnings("PointlessArithmeticExpression")
    private void layoutTopBottom() {
        final int width = getWidth();
        final int height = getHeight();
        final Insets insets = getInsets();
        final int innerWidth = width - insets.left - insets.right;
        final int innerHeight = height - insets.top - insets.bottom;
        // Mirrors layoutLeftRight with the axes swapped: the height is split, and each child gets
        // the full inner width.
        final SplitSizes sizes = computeChildSizes(innerHeight);
        int y = insets.top;
        int x = insets.left;
        if (firstComponent != null) {
            firstComponent.setBounds(x, y, innerWidth, sizes.firstSize);
            y += sizes.firstSize;
        }
        y += dividerSpace(); //Optional divider
        if (secondComponent != null) {
            secondComponent.setBounds(x, y, innerWidth, sizes.secondSize);
        }
    }

    @Override
    public void doLayout() {
        if (orientation == Orientation.LEFT_AND_RIGHT) {
            layoutLeftRight();
        } else if (orientation == Orientation.TOP_AND_BOTTOM) {
            layoutTopBottom();
        } else {
            throw new UnexpectedValueException(orientation);
        }
    }

    @Override
    protected void paintComponent(final Graphics g) {
        if (g == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Opaque panels fill the clip with the look-and-feel panel background before the divider
        // is drawn.
        if (isOpaque()) {
            g.setColor(UIManager.getColor("Panel.background"));
            final Rectangle clip = g.getClipBounds();
            g.fillRect(clip.x, clip.y, clip.width, clip.height);
        }
        if (firstComponent != null && secondComponent != null) {
            // The divider is drawn only when both children exist, matching dividerSpace.
            g.setColor(LafTheme.DIVIDER);
            final Insets insets = getInsets();
            if (orientation == Orientation.LEFT_AND_RIGHT) {
                final int x1 = firstComponent.getX() + firstComponent.getWidth();
                final int x2 = secondComponent.getX() - 1;
                final int y2 = getHeight() - insets.bottom;
                // Draws a horizontal segment across the gap on every second row, giving a dotted
                // pattern; x1 is the first pixel after the first child and x2 the last pixel
                // before the second.
                for (int y = insets.top; y < y2; y += 2) {
                    g.drawLine(x1, y, x2, y);
                }
            } else if (orientation == Orientation.TOP_AND_BOTTOM) {
                final int y1 = firstComponent.getY() + firstComponent.getHeight();
                final int y2 = secondComponent.getY() - 1;
                final int x2 = getWidth() - insets.right;
                for (int x = insets.left; x < x2; x += 2) {
                    g.drawLine(x, y1, x, y2);
                }
            } else {
                throw new UnexpectedValueException(orientation);
            }
        }
    }

    private void updateCursor(final MouseEvent e) {
        if (e == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // A null cursor makes the panel show its parent's cursor. It becomes a resize cursor only
        // while the pointer lies strictly between the end of the first child and the start of the
        // second.
        Cursor cursor = null;
        if (firstComponent != null && secondComponent != null && (
                orientation == Orientation.LEFT_AND_RIGHT &&
                firstComponent.getX() + firstComponent.getWidth() < e.getX() && e.getX() < secondComponent.getX()
                || orientation == Orientation.TOP_AND_BOTTOM &&
                firstComponent.getY() + firstComponent.getHeight() < e.getY() && e.getY() < secondComponent.getY())) {
            final int cursorType = orientation == Orientation.LEFT_AND_RIGHT ? Cursor.W_RESIZE_CURSOR : Cursor.N_RESIZE_CURSOR;
            cursor = Cursor.getPredefinedCursor(cursorType);
        }
        setCursor(cursor);
    }

    @Override
    protected void processMouseEvent(final MouseEvent e) {
        if (e == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Divider handling runs only when both children are present; the event then still goes to
        // super, so mouse listeners fire.
        if (isDividerVisible()) {
            handleDividerMouse(e);
        }
        super.processMouseEvent(e);
    }

    private void handleDividerMouse(final MouseEvent e) {
        if (e == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (firstComponent == null) {
            Asserts.fail();
        }
        final int id = e.getID();
        if (MouseEvent.MOUSE_PRESSED == id) {
            // Records the first child's extent along the split axis, together with the press
            // point, as the drag baseline.
            dragStartSize = orientation == Orientation.LEFT_AND_RIGHT ? firstComponent.getWidth() : firstComponent.getHeight();
            dragStartPoint = e.getPoint();
        } else if (MouseEvent.MOUSE_CLICKED == id) {
            // A double click reapplies the stored default proportion.
            if (e.getClickCount() == 2) {
                applyProportion(proportion);
            }
        }
        updateCursor(e);
    }

    @Override
    protected void processMouseMotionEvent(final MouseEvent e) {
        if (e == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Motion events are not passed to super, so motion listeners on this panel itself receive
        // none.
        if (isDividerVisible()) {
            handleDividerDrag(e);
        }
    }

    private void handleDividerDrag(final MouseEvent e) {
        if (e == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (firstComponent == null) {
            Asserts.fail();
        }
        if (MouseEvent.MOUSE_DRAGGED == e.getID()) {
            // A drag with no recorded press is ignored.
            if (dragStartPoint == null) {
                return;
            }
            final int delta;
            final int totalSize;
            if (orientation == Orientation.LEFT_AND_RIGHT) {
                delta = e.getX() - dragStartPoint.x;
                totalSize = getWidth() - dividerSize;
            } else if (orientation == Orientation.TOP_AND_BOTTOM) {
                delta = e.getY() - dragStartPoint.y;
                totalSize = getHeight() - dividerSize;
            } else {
                throw new UnexpectedValueException(orientation);
            }
            // A panel no larger than the divider leaves no length to divide, and the division
            // below would have a zero or negative divisor.
            if (totalSize <= 0) {
                return;
            }
            // The new share is the start size plus the drag offset over the usable length, clamped
            // to 0..1. For example, with width 204, divider 4, start size 100 and a drag of 50
            // pixels right, 150 / 200 gives 0.75. The doLayout call moves the children at once
            // instead of waiting for the revalidate.
            applyProportion(Math.min(1. , Math.max(0. , (double) (dragStartSize + delta) / totalSize)));
            doLayout();
        }
        // Runs for moves as well as drags, so hovering over the gap shows the resize cursor.
        updateCursor(e);
    }

    private SplitSizes computeChildSizes(final int totalSize) {
        final int freeSpace = totalSize - dividerSpace();
        // When nothing is left after the divider, both children get zero size.
        if (freeSpace <= 0) {
            return new SplitSizes(0, 0);
        }
        if (firstComponent != null && secondComponent != null) {
            // The first size rounds half up, and the second takes the rest so that both sizes plus
            // the divider add up to the total. For example, with a total of 205, divider 4 and
            // proportion 0.5, the free space is 201; 100.5 + 0.5 truncates to 101, and the second
            // child gets 100.
            final int firstSize = (int) (freeSpace * appliedProportion + 0.5);
            final int secondSize = Math.max(0, freeSpace - firstSize);
            if (firstSize + dividerSize + secondSize != totalSize) {
                Asserts.fail();
            }
            return new SplitSizes(firstSize, secondSize);
        }
        // With a single child, dividerSpace is zero, so that child receives the full length.
        if (firstComponent != null) {
            return new SplitSizes(freeSpace, 0);
        }
        if (secondComponent != null) {
            return new SplitSizes(0, freeSpace);
        }
        return new SplitSizes(0, 0);
    }
}
