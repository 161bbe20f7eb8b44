/*
 * Base for table cell renderers that hold a CellRenderer2 model, a horizontal scroll offset and a
 * running maximum width. Subclasses such as CellRenderer report each rendered cell's needed width
 * through requireWidth, and position their content with getContentX, getContentY, MARGINS and
 * scrollOffset. The SearchComponentUi methods and the Swing repaint, listener and property-change
 * overrides either do nothing or throw UnsupportedOperationException. A renderer therefore must
 * not be driven through that interface as if it were a live component.
 */
package com.alvero.treetable;

import com.alvero.ui.Spacing;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.table.TableCellRenderer;

public abstract class AbstractCellRenderer<T> extends JComponent implements SearchComponentUi, TableCellRenderer {
    /**
     * Left and right padding equal Spacing.lineHeight.pixels, and top and bottom are zero, so
     * vertical centring in subclasses works over the full row height.
     */
    public static final Insets MARGINS = new Insets(0, Spacing.lineHeight.pixels, 0, Spacing.lineHeight.pixels);
    protected final CellRenderer2<? super T> model;
    /**
     * Horizontal scroll amount that subclasses subtract from the content x position; the setter
     * only stores it and does not repaint.
     */
    protected int scrollOffset;
    /**
     * Largest width requested since the last clearRequiredWidth; it starts at 0.
     */
    private int requiredWidth;

    protected AbstractCellRenderer(CellRenderer2<? super T> model) {
        if (model == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.model = model;
    }

    public abstract int getContentX();
    public abstract int getContentY();

    /**
     * Resets the maximum so that a new measuring pass starts from 0; without this, one wide value
     * would keep the width raised from then on.
     */
    public final void clearRequiredWidth() {
        requiredWidth = 0;
    }

    public final int getRequiredWidth() {
        return requiredWidth;
    }

    /**
     * Keeps only the largest request: with 0 stored, requireWidth(40) stores 40 and a later
     * requireWidth(30) leaves it at 40. Zero or negative widths never lower the value.
     */
    public final void requireWidth(int width) {
        if (requiredWidth < width) {
            requiredWidth = width;
        }
    }

    public final int getScrollOffset() {
        return scrollOffset;
    }

    public final void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    // The renderer is only stamped onto the table, so Swing's repaint, layout and
    // property notifications are suppressed below.

    @Override
    public void isActive() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void detach() {
    }

    @Override
    public void layoutChildren() {
    }

    @Override
    public void revalidate2() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void revalidate() {
    }


    @Override
    public void paintForeground(Graphics g) {
    }

    @Override
    public void paintBackground(Graphics g) {
        throw new UnsupportedOperationException();
    }


    @Override
    protected void paintBorder(Graphics g) {
    }

    @Override
    public void updateBorder() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void repaint() { }

    @Override
    public void setBounds2(Rectangle bounds) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void repaint(Rectangle bounds) { }

    @Override
    public void handleEvent(long type, int mods, int x, int y, int mouseType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void repaint(long time, int x, int y, int wid, int ht) { }

    @Override
    public DropTarget getDropTarget2() {
        throw new UnsupportedOperationException();
    }

    /**
     * Reports no drop target for the stamped renderer.
     */
    @Override
    public synchronized DropTarget getDropTarget() {
        return null;
    }

    @Override
    public void addListener(PropertyChangeListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) { }

    @Override
    public void removeListener(PropertyChangeListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) { }

    @Override
    public void setFlags(String propertyName, boolean oldValue, boolean newValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
    }

    @Override
    public void firePropertyChange2(String propertyName, Object oldValue, Object newValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) { }
}
