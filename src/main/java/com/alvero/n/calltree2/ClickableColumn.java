/*
 * Renders and handles clicks for the cells that ColumnSource.createCell routes here. accept picks
 * a branch by column identity or kind, styles text through getValue and may set a filter command
 * or tooltip payload on the render state. acceptValue answers a click with a stack trace for the
 * frame column, or by opening the formatted class name in the IDE for detail columns.
 */
package com.alvero.n.calltree2;

import com.alvero.deadlock.Formats;
import com.alvero.deadlock.TimeScale;
import com.alvero.ide.IdeIntegration;
import com.alvero.n.tooltip.TooltipManager;
import com.alvero.snapshot.EventColumn;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.LifeTimeProbe;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.FullTextFilter;
import com.alvero.treetable.TreeTable;
import com.alvero.ui.StyledColor;
import com.alvero.util.StringUtils;
import com.alvero.util.UnexpectedValueException;

class ClickableColumn extends AbstractDelegatingHandler {
    final EventColumn column;
    final EventTable table;
    final ColumnSource source;

    public ClickableColumn(ColumnSource source, EventColumn column, EventTable table) {
        this.source = source;
        this.column = column;
        this.table = table;
    }

    @Override
    public final void accept(CellRenderState state, Object data) {
        if (state == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (data == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // Null values render muted in every branch that uses msColor; the frame branch falls back
        // to it only for dash or empty text.
        StyledColor msColor = source.isNullValue(data, column) ? StyledColor.MUTED : StyledColor.NORMAL;
        if (column == table.frameColumn) {
            String frameName = source.formatValue(data, column);
            // Dash and empty frame names are not links, so no full-stack hint is offered for them.
            if (ColumnSource.DASH_TEXT.equals(frameName) || ColumnSource.EMPTY_TEXT.equals(frameName)) {
                getValue(frameName, msColor);
            } else {
                getValue(frameName, StyledColor.LINK);
                if (state.focused) {
                    remove("Open full stack");
                }
            }

        } else if (column.isDetail()) {
            String detailName = source.formatValue(data, column);
            getValue(detailName, StyledColor.LINK);
            if (state.focused) {
                remove("Open in IDE");
            }

        } else if (column == table.threadColumn || column.isSummable()) {
            String text = source.formatValue(data, column);
            getValue(StringUtils.replaceNulWithDot(text), msColor);
            if (state.expanded) {
                // Expanded cells carry a filter built from the raw text, not from the NUL-to-dot
                // form used for display.
                state.command = FullTextFilter.create(text);
            }
            if (state.focused) {
                // Only text longer than 50 characters gets a tooltip: a 51-character name is
                // wrapped at width 100, while a 50-character one passes null.
                state.payload = TooltipManager.wrapText(text.length() > 50 ? text : null, 100);
            }

        } else if (column == table.startTimeColumn || column == table.endTimeColumn || column.isGroup()) {
            if (data instanceof SampledNode && source.isExcluded((SampledNode) data, column)) {
                getValue(ColumnSource.NOT_CLOSED_TEXT, msColor);
                return;
            }

            // Parent rows show nothing for start/end time and life-time probe columns, but other
            // group columns still show their aggregated value.
            if (data instanceof ParentNode && (column == table.startTimeColumn || column == table.endTimeColumn || column instanceof LifeTimeProbe)) {
                return;
            }
            long valueNs = source.getValue(data, column);
            // nanoseconds to milliseconds
            long value = valueNs / 1000000;
            String text;
            // Example: 2,500,000 ns becomes 2 ms because integer division drops the remainder;
            // group columns print it as a plain integer, time columns as a millisecond duration.
            if (column.isGroup()) {
                text = Formats.formatInteger(value);
            } else {
                text = Formats.formatDuration(value, TimeScale.MILLIS);
            }
            getValue(text, msColor);
            if (state.expanded) {
                state.command = FullTextFilter.create(text);
            }

        } else {
            throw new UnexpectedValueException(column);
        }
    }

    @Override
    public void acceptValue(TreeTable treeTable, Object value) {
        if (treeTable == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (value == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // Only frame and detail columns react to clicks; clicks on other columns do nothing.
        if (column == table.frameColumn) {
            new SampleCountWriter(source, treeTable, table.store).showStackTrace();

        } else if (column.isDetail()) {
            String className = source.formatValue(value, column);
            IdeIntegration.openClassInIde(table.store, className);
        }
    }
}
