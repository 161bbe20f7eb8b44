/*
 * Stacks the parts of a TableScrollPane from top to bottom: column header, table viewport with the
 * vertical scroll bar on its right, footer, the row of per-column scroll bars, then the horizontal
 * scroll bar. A ColumnFitter built from the free space and the view's preferred size decides
 * whether each of the two main scroll bars shows and which columns are truncated. The truncated
 * flags also set which per-column bars are visible in the pane's column view.
 */
package com.alvero.treetable;

import com.alvero.util.Asserts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.ScrollPaneLayout;

/**
 * JScrollPane layout manager for treetable
 */
final class TableScrollPaneLayout extends ScrollPaneLayout {
    final TreeTable table;

    public TableScrollPaneLayout(TreeTable table) {
        if (table == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.table = table;
    }

    @Override
    public void layoutContainer(Container parent) {
        // A missing main viewport or view is reported through Asserts.fail.
        if (this.viewport == null) {
            Asserts.fail();
        }

        Component view = this.viewport.getView();
        if (view == null) {
            Asserts.fail();
        }

        TableScrollPane sp = (TableScrollPane) parent;

        // Free inner area for the fitter: size minus insets, header and footer, e.g. 400x300 with
        // insets 1 and header 20 and footer 16 gives 398x262.
        Dimension dim = sp.getSize();
        Insets insets = sp.getInsets();
        dim.width -= insets.left + insets.right;
        dim.height -= insets.top + insets.bottom;

        int colHeadHeight;
        if (this.colHead != null && this.colHead.isVisible()) {
            colHeadHeight = this.colHead.getPreferredSize().height;
        } else {
            colHeadHeight = 0;
        }
        dim.height -= colHeadHeight;

        JComponent footer = sp.getFooter();
        int footerHeight;
        if (footer != null && footer.isVisible()) {
            footerHeight = footer.getPreferredSize().height;
        } else {
            footerHeight = 0;
        }
        dim.height -= footerHeight;

        JScrollBar verticalScrollBar = sp.getVerticalScrollBar();
        Dimension vsBarPrefSize = verticalScrollBar.getPreferredSize();

        JScrollBar horizontalScrollBar = sp.getHorizontalScrollBar();
        int hsHeight = horizontalScrollBar.getPreferredSize().height;

        int y = insets.top;

        // Reports heightAdjusted (vertical bar needed), widthAdjusted (horizontal bar needed) and
        // one truncated flag per column.
        ColumnFitter fitter = new ColumnFitter(
                this,
                dim,
                view.getPreferredSize(),
                hsHeight,
                vsBarPrefSize.width
        );
        int vsWidth = fitter.heightAdjusted ? vsBarPrefSize.width : 0;
        // Uses the pane's full width, so the vertical bar's width is subtracted only when that bar
        // shows.
        int viewportWidth = sp.getWidth() - insets.left - vsWidth - insets.right;

        // Height of the extra viewport that holds the per-column scroll bars.
        int trHeight = sp.viewport.getPreferredSize().height;
        // Example: height 300, insets 1 and 1, header 20, footer 16, horizontal bar 17 and bar row
        // 17 give a viewport height of 228.
        int viewportHeight = sp.getHeight() - insets.top - colHeadHeight - footerHeight
                - (fitter.widthAdjusted ? hsHeight : 0)
                - (fitter.anyTruncated() ? trHeight : 0)
                - insets.bottom;

        if (this.colHead != null && this.colHead.isVisible()) {
            this.colHead.setBounds(insets.left, y, viewportWidth, colHeadHeight);
            y += colHeadHeight;
        }

        this.viewport.setBounds(insets.left, y, viewportWidth, viewportHeight);

        Insets vsInsets = verticalScrollBar.getInsets();
        verticalScrollBar.setVisible(fitter.heightAdjusted);
        if (fitter.heightAdjusted) {
            // The bar is raised by its top inset and, when the bar row follows, stretched by its
            // bottom inset, so its border overlaps its neighbours.
            verticalScrollBar.setBounds(
                    insets.left + viewportWidth,
                    y - vsInsets.top,
                    vsWidth,
                    viewportHeight + vsInsets.top + (fitter.anyTruncated() ? vsInsets.bottom : 0)
            );
        }

        y += viewportHeight;

        if (footer != null && footer.isVisible()) {
            // The footer is aligned with, and as wide as, the column the header reports as
            // selected.
            Rectangle columnRect = this.table.getHeader().getSelectedColumnRect();
            footer.setBounds(insets.left + columnRect.x, y, columnRect.width, footerHeight);
            y += footerHeight;
        }

        // Bounds are always set, but y moves past this row only when it is visible.
        sp.viewport.setVisible(fitter.anyTruncated());
        sp.viewport.setBounds(insets.left, y, viewportWidth, trHeight);

        // Each column's bar in the column view shows exactly when the fitter marks that column
        // truncated; the view is then laid out again.
        for (int i = fitter.truncated.length - 1; i >= 0; i--) {
            boolean visible = fitter.truncated[i];
            sp.columnView.setHeaderVisible(i, visible);
        }
        sp.columnView.doLayout();

        if (fitter.anyTruncated()) {
            y += trHeight;
        }

        horizontalScrollBar.setVisible(fitter.widthAdjusted);
        if (fitter.widthAdjusted) {
            horizontalScrollBar.setBounds(insets.left, y, viewportWidth, hsHeight);
        }
    }
}
