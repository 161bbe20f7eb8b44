/*
 * Wraps a TreeTable in a ContentScrollPane and adds a second viewport whose view is a HeaderPanel
 * holding one horizontal scroll bar per model column, for scrolling content wider than its column.
 * The pane's own horizontal scroll bar drives that viewport's x position. Listeners on the table
 * model, on the table's "model" and "emptyText" properties and on each column's width keep those
 * bars' ranges and the empty-table message current. Shift plus the mouse wheel over a column
 * scrolls that column's bar, an optional footer can be added, and TableScrollPaneLayout places all
 * parts.
 */
package com.alvero.treetable;

import com.alvero.ui.WheelEvents;
import com.alvero.ui.scroll.ContentScrollPane;
import com.alvero.util.EdtCheck;

import java.awt.Point;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Scroll pane for treetable.
 */
public class TableScrollPane extends ContentScrollPane {
    /**
     * Package-visible so that TableChangeListener and TableViewport can reach the table.
     */
    final TreeTable table;
    private JComponent footer;
    /**
     * Panel of per-column scroll bars, indexed by model column through its headers array; shown
     * inside the extra viewport.
     */
    final HeaderPanel columnView;
    /**
     * Extra viewport below the table that shows columnView; TableScrollPaneLayout shows it only
     * when some column is truncated.
     */
    final JViewport viewport;

    public TableScrollPane(TreeTable table) {
        super(table);
        // The check follows super(table) because Java requires the superclass constructor call
        // first, so super has already received the argument.
        if (table == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.table = table;
        // Message for an empty table; the "emptyText" listener below keeps it in step, and
        // showsMessage limits it to zero rows.
        setMessage(table.getEmptyText());

        columnView = new HeaderPanel(table);

        // TableViewport takes its background from the table, so the scroll bar row matches the
        // table.
        viewport = new TableViewport(this);
        viewport.setView(columnView);
        add(viewport);

        // Installed after the extra viewport is added; JScrollPane.setLayout syncs the layout with
        // this pane's own viewport, header and scroll bars.
        setLayout(new TableScrollPaneLayout(table));

        // Horizontal-scrolling
        BoundedRangeModel columnViewModel = horizontalScrollBar.getModel();
        // Moving the pane's horizontal scroll bar shifts the column-bar panel sideways by the
        // bar's value, keeping y at 0.
        columnViewModel.addChangeListener(
                e -> viewport.setViewPosition(
                        new Point(columnViewModel.getValue(), 0)
                )
        );

        // A single instance is kept so the "model" property handler can move it from the replaced
        // model to the new one.
        final TableChangeListener changeListener = new TableChangeListener(this);
        table.getModel().addTableModelListener(changeListener);
        table.addPropertyChangeListener(
                e -> {
                    String pname = e.getPropertyName();
                    if ("model".equals(pname)) {
                        TableModel old = (TableModel) e.getOldValue();
                        if (old != null) {
                            old.removeTableModelListener(changeListener);
                        }
                        TableModel newModel = (TableModel) e.getNewValue();
                        if (newModel != null) {
                            newModel.addTableModelListener(changeListener);
                        }
                    } else if ("emptyText".equals(pname)) {
                        setMessage((String) e.getNewValue());
                    }
                }
        );

        // A width change re-fits the bars with isWidthChange set, so bars that were scrolled to
        // the end stay at the end.
        PropertyChangeListener l = e -> {
            if ("width".equals(e.getPropertyName())) {
                updateColumnScrollBars(true);
            }
        };

        // Scrollbars to scroll truncated columns
        FilteredTreeModel model = this.table.getDataModel();
        // Width listeners go on every column of the data model, while updateColumnScrollBars walks
        // only the columns in the table's column model.
        for (int i = model.getColumnCount() - 1; i >= 0; i--) {
            ColumnDefinition<?> column = model.getColumn(i);
            column.tableColumn.addPropertyChangeListener(l);
        }

        // Sets the initial ranges, once listeners and columns are in place.
        updateColumnScrollBars(false);
    }

    @Override
    protected void processMouseWheelEvent(MouseWheelEvent e) {
        // Shift-wheel over a column scrolls that column's own bar; shift-wheel outside any column
        // and plain wheel fall back to the base pane.
        if (WheelEvents.isShiftWheel(e)) {
            Point point = SwingUtilities.convertPoint(this, e.getPoint(), this.table);
            int columnIndex = this.table.columnAtPoint(point);
            if (columnIndex == -1) {
                super.processMouseWheelEvent(e);
            } else {
                // Scroll bars are indexed by model column, so the view index from columnAtPoint is
                // converted first.
                final int mcIndex = this.table.convertColumnIndexToModel(columnIndex);
                JScrollBar scrollBar = this.getScrollBar(mcIndex);

                BoundedRangeModel rangeModel = scrollBar.getModel();
                // Signed step in pixels, e.g. scroll amount 3, rotation -1 and unit increment 4
                // give -12.
                int unit = e.getScrollAmount() * e.getWheelRotation() * scrollBar.getUnitIncrement();

                // Clamps the new value to the model's minimum and maximum before setting it.
                int newValue = Math.max(rangeModel.getMinimum(), scrollBar.getValue() + unit);
                newValue = Math.min(rangeModel.getMaximum(), newValue);

                rangeModel.setValue(newValue);
            }
        } else {
            super.processMouseWheelEvent(e);
        }
    }

    /**
     * Throws IllegalStateException instead of returning null.
     */
    public final BoundedRangeModel getVerticalScrollBarModel() {
        BoundedRangeModel model = getVerticalScrollBar().getModel();
        if (model == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return model;
    }

    public final JComponent getFooter() {
        EdtCheck.check();

        return this.footer;
    }

    /**
     * Must run on the event thread; the previous footer is removed before the new one is added,
     * and null just removes it. The layout places the footer under the selected column.
     */
    public final void setFooter(JComponent newComp) {
        EdtCheck.check();

        if (this.footer != null) {
            this.remove(this.footer);
        }

        this.footer = newComp;
        if (this.footer != null) {
            this.add(this.footer);
        }
    }

    /**
     * mcIndex is a model column index; a null entry in the headers array throws
     * IllegalStateException.
     */
    public final JScrollBar getScrollBar(final int mcIndex) {
        JScrollBar scrollBar = this.columnView.headers[mcIndex];
        if (scrollBar == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return scrollBar;
    }

    /**
     * For each column in the column model, the bar's range is maximum = larger of content width
     * and shown width, extent = shown width, minimum 0. Example: content 300, shown 100, value 250
     * gives 250 + 100 > 300, so value becomes 200. With isWidthChange and the bar at its end, it
     * is pinned there: shown width 150 then gives value 150.
     */
    void updateColumnScrollBars(boolean isWidthChange) {
        TableColumnModel columnModel = this.table.getColumnModel();
        for (int i = columnModel.getColumnCount() - 1; i >= 0; i--) {
            TableColumn column = columnModel.getColumn(i);
            int mcIndex = column.getModelIndex();
            BoundedRangeModel rangeModel = getScrollBar(mcIndex).getModel();
            // A bar at value 0 is never counted as at the end, so a column whose content fits is
            // not pushed to scroll.
            boolean atEnd = rangeModel.getValue() > 0 && rangeModel.getValue() + rangeModel.getExtent()
                    >= rangeModel.getMaximum();

            int realWidth = this.table.getColumnWidth(mcIndex);
            int shownWidth = column.getWidth();

            int max = Math.max(realWidth, shownWidth);
            int field = shownWidth;
            int value;
            if (isWidthChange && atEnd) {
                // Keep it scrolled to the end
                value = Math.max(0, max - field);
            } else {
                value = rangeModel.getValue();
                if (value + field > max) {
                    value = Math.max(0, max - field);
                }
            }
            // valueIsAdjusting is passed through unchanged so a drag in progress is not
            // interrupted.
            rangeModel.setRangeProperties(
                    value,
                    field,
                    0,
                    max,
                    rangeModel.getValueIsAdjusting()
            );
        }
    }

    @Override
    public boolean showsMessage() {
        // Shown only when the table has no rows and the base pane has a message.
        return this.table.getRowCount() == 0 && super.showsMessage();
    }

    /**
     * Margin above the content for the base pane: the column header's height when it is visible,
     * else 0.
     */
    @Override
    protected int getTopMargin() {
        ColumnHeader th = this.table.getHeader();
        return th.isVisible() ? th.getHeight() : 0;
    }
}
