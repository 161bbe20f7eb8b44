/*
 * Renders a tree-table cell by reusing one CellRenderState. For each non-null value it fills the
 * state, asks the CellRenderer2 model for a component, keeps that component as its single child,
 * and records the child's preferred size and needed width. doLayout sizes the child at the origin
 * according to the model's alignments, and getContentX and getContentY compute where that origin
 * lands inside the cell. paint fills the row colour, then translates the graphics to that point
 * before painting the child.
 */
package com.alvero.treetable;

import com.alvero.util.UnexpectedValueException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.regex.Matcher;

import javax.swing.JComponent;
import javax.swing.JTable;

final class CellRenderer<T> extends AbstractCellRenderer<T> {
    private final TreeTable<T> table;
    private final CellRenderState<T> state;
    private Dimension preferredSize = new Dimension();

    public CellRenderer(TreeTable<T> table, CellRenderer2<? super T> model) {
        super(model);

        if (table == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (model == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        this.table = table;
        state = new CellRenderState<>(table);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // Applies the table's default font after the look-and-feel update, so that the update does
        // not leave a different font in place.
        TreeTable.applyDefaultFont(this);
    }

    @Override
    public void doLayout() {
        final HorizontalAlignment hAlignment = model.getHorizontalAlignment();
        final VerticalAlignment vAlignment = model.getVerticalAlignment();

        final int width;
        // FILL uses the cell width minus both margins, clamped at 0; every other alignment uses
        // the child's preferred width.
        if (hAlignment == HorizontalAlignment.FILL) {
            width = Math.max(getWidth() - MARGINS.left - MARGINS.right, 0);
        } else {
            width = preferredSize.width;
        }

        final int height;
        // Centres the preferred height within the row height and clips it to the margins. Row
        // height 20 with preferred height 14 gives y1 3, y2 17 and height 14. Preferred height 26
        // gives y1 -3 and y2 23, which are clipped to 0..20 for a height of 20.
        if (vAlignment == VerticalAlignment.CENTER) {
            final int heightNeeded = table.getRowHeight();
            final int y1 = (heightNeeded - preferredSize.height) / 2;
            final int y2 = y1 + preferredSize.height;
            final int top = Math.max(y1, MARGINS.top);
            final int bottom = Math.min(y2, heightNeeded - MARGINS.bottom);
            height = bottom - top;
        } else if (vAlignment == VerticalAlignment.FILL) {
            height = Math.max(getHeight() - MARGINS.top - MARGINS.bottom, 0);
        } else {
            throw new UnexpectedValueException(vAlignment);
        }

        // The child stays at the origin; paint moves it into place by translating the graphics to
        // getContentX and getContentY.
        getRendererComponent().setBounds(0, 0, width, height);
    }

    @Override
    public int getContentX() {
        final HorizontalAlignment hAlignment = model.getHorizontalAlignment();
        final int x;
        if (hAlignment == HorizontalAlignment.LEFT) {
            x = MARGINS.left;
        } else if (hAlignment == HorizontalAlignment.RIGHT) {
            // Right alignment works within the required width. Taking margins of 4 for
            // illustration, width 100, required width 60 and preferred width 40 give 40 + max(4,
            // 16) = 56, so the content ends at 96, one margin from the edge. With width 50 the
            // first term becomes 0, and the content stays where it would sit in a 60-wide cell.
            final int width = getWidth();
            final int width2 = getRequiredWidth();
            x = Math.max(0, width - width2) + Math.max(MARGINS.left, width2 - preferredSize.width - MARGINS.right);
        } else if (hAlignment == HorizontalAlignment.CENTER) {
            final int width = getWidth();
            final int width1 = preferredSize.width;
            // Width 100 and preferred width 40 give x 30; a child wider than the cell is held at
            // the left margin.
            x = Math.max(MARGINS.left, (width - width1) / 2);
        } else if (hAlignment == HorizontalAlignment.FILL) {
            x = MARGINS.left;
        } else {
            throw new UnexpectedValueException(hAlignment);
        }
        // Only the horizontal position follows the scroll offset; getContentY does not use it.
        return x - scrollOffset;
    }

    @Override
    public int getContentY() {
        final VerticalAlignment vAlignment = model.getVerticalAlignment();

        final int y;
        // Matches the top edge used by doLayout: row height 20 and preferred height 14 give y 3,
        // and a taller child is held at the top margin.
        if (vAlignment == VerticalAlignment.CENTER) {
            final int heightNeeded = table.getRowHeight();
            final int heightNeeded2 = heightNeeded - MARGINS.top - MARGINS.bottom;
            final int y1 = (heightNeeded2 - preferredSize.height) / 2;
            final int y2 = MARGINS.top + y1;
            y = Math.max(MARGINS.top, y2);
        } else if (vAlignment == VerticalAlignment.FILL) {
            y = MARGINS.top;
        } else {
            throw new UnexpectedValueException(vAlignment);
        }

        return y;
    }

    /**
     * Expects the child added by getTableCellRendererComponent; Container.getComponent throws
     * ArrayIndexOutOfBoundsException when there is none.
     */
    private Component getRendererComponent() {

        final Component result = getComponent(0);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @Override
    public final Component getTableCellRendererComponent(
        JTable ignored, Object value, boolean selected, boolean focused, int row, int column) {

        // A null value leaves the renderer empty and returns it without touching the state or the
        // required width.
        if (value == null) {
            removeAll();
            return this;
        }



        state.reset();
        // The key navigator's current matcher goes into the state together with the cell.
        final Matcher matcher = table.getKeyNavigator().matcher;
        state.setCell((T) value, selected, row, matcher);

        // level receives table.getHoverIndex for this row and column.
        state.level = table.getHoverIndex(row, column);


        final JComponent rendererComponent = model.createComponent(state);

        final Component c = rendererComponent;


        // A different previous child is removed before the new one is added, so the renderer holds
        // at most one child and the same component is never added twice.
        int componentCount = getComponentCount();
        if (componentCount == 1 && getComponent(0) != c) {
            removeAll();
        }
        componentCount = getComponentCount();
        if (componentCount == 0) {
            add(c);
        }

        // The cached size drives doLayout and the content offsets. The required width grows to the
        // widest cell rendered since the last clearRequiredWidth.
        preferredSize = rendererComponent.getPreferredSize();
        requireWidth(MARGINS.left + preferredSize.width + MARGINS.right);
        return this;
    }


    @Override
    public final void paint(Graphics g) {
        final CellRenderState<T> state = this.state;

        // The clip is filled with the row colour before translating, so the background covers the
        // whole area being painted rather than only the child's bounds.
        g.setColor(table.getRowColor(state.row, state.selected));
        final Rectangle r = g.getClipBounds();
        g.fillRect(r.x, r.y, r.width, r.height);

        g.translate(getContentX(), getContentY());

        super.paint(g);
    }
}
