/*
 * Dialog that lays out one checkbox row per column of an event table, lets the user tick which
 * columns to show and which to group by, and writes the result back into a ColumnSelection. The
 * constructor builds rows in a fixed order: the table's own data columns with their derived
 * aggregate columns, then time and counter columns, thread and frame, exception, and finally
 * statistics of dependent tables. Every box is registered in one of two maps keyed by column name.
 * The constructor loads the initial ticks from the selection, and applySelection rebuilds the
 * selection from the same maps.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.Aggregate;
import com.alvero.snapshot.AggregateNode;
import com.alvero.snapshot.Aggregator;
import com.alvero.snapshot.EventColumn;
import com.alvero.snapshot.EventTable;
import com.alvero.ui.ActionDialog;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.LineSeparator;
import com.alvero.ui.StyledLabel;
import com.alvero.ui.SwingUtil;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;

final class ColumnVisibilityPanel extends ActionDialog {
    /**
     * Keys are bare column names for Show boxes and name plus aggregate suffix for Min/Max boxes.
     */
    private final HashMap<String, JCheckBox> visibilityBoxes = new HashMap<String, JCheckBox>();
    /**
     * Keyed by bare column name; each key also has a Show box in visibilityBoxes, because a group
     * box is only created right after the Show box of the same column.
     */
    private final HashMap<String, JCheckBox> groupBoxes = new HashMap<String, JCheckBox>();

    public ColumnVisibilityPanel(EventTable table, Aggregator grouping, ColumnSelection selection) {
        if (table == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (grouping == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (selection == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }

        FormBuilder builder = new FormBuilder(10);
        builder.addRowSpanning(new StyledLabel("Own columns of the table"));
        builder.addHorizontalRowSpanning(new LineSeparator());

        EventColumn[] dataColumns = table.getDataColumns();
        // The blank row separates the heading from the first data row and is skipped when the
        // table has no data columns.
        if (dataColumns.length != 0) {
            builder.addBlankRow();
        }
        boolean hasDerivedColumns = false;
        for (EventColumn column : dataColumns) {
            builder.addFixedText(column.getName());
            addBox(builder, createShowBox("Show", column));
            addBox(builder, createGroupBox(column));

            // Derived aggregate columns get only a Show box on the same row as their source
            // column, never a Group by box.
            for (AggregateNode derivedColumn : grouping.getDerivedColumns(column)) {
                addBox(builder, createShowBox(derivedColumn.aggregate.label() + " (*)", derivedColumn));
                hasDerivedColumns = true;
            }
            builder.nextRow();
        }

        // The footnote explaining the asterisk appears only if at least one derived column was
        // added.
        if (hasDerivedColumns) {
            builder.addBlankRow();
            builder.addRowSpanningText("* - will be visible only when grouping by other columns");
        }

        builder.addBlankRow();
        // Each of these may be null for a given table or grouping, and addShowOnlyRow then adds no
        // row.
        addShowOnlyRow(builder, table.startTimeColumn);
        addShowOnlyRow(builder, table.endTimeColumn);
        addShowOnlyRow(builder, table.childIndex);
        addShowOnlyRow(builder, grouping.getCounter(table));
        addShowOnlyRow(builder, grouping.getInfo(table));
        addShowOnlyRow(builder, table.resourceColumn);

        // The blank separator appears only when at least one of the two following rows will be
        // drawn.
        if (table.threadColumn != null || table.frameColumn != null) {
            builder.addBlankRow();
        }

        addColumnRow(builder, table.threadColumn);
        addColumnRow(builder, table.frameColumn);

        if (table.exceptionColumn != null) {
            builder.addBlankRow();
        }
        addColumnRow(builder, table.exceptionColumn);

        AggregateNode[] columns = grouping.getColumns(table);
        if (columns.length != 0) {
            builder.addBlankRow();
            builder.addRowSpanning(new StyledLabel("Statistics for dependent tables"));
            builder.addHorizontalRowSpanning(new LineSeparator());
            builder.addBlankRow();

            // Only CNT and SUM aggregates get a row; any other aggregate kind in this array is
            // left out of the dialog.
            for (AggregateNode aggregateNode : columns) {
                if (aggregateNode.aggregate == Aggregate.CNT) {
                    builder.addFixedText(aggregateNode.getName());
                    addBox(builder, createShowBox("Show", aggregateNode));
                    builder.nextRow();
                } else if (aggregateNode.aggregate == Aggregate.SUM) {
                    builder.addFixedText(aggregateNode.getName());
                    addBox(builder, createShowBox("Sum", aggregateNode));

                    // Min and Max boxes are keyed by name plus suffix, so they never share a key
                    // with a Group by box and do not affect updateGroupBoxes.
                    if (aggregateNode.isNumeric()) {
                        addBox(builder, createKeyedBox("Min", aggregateNode, Aggregate.MIN.suffix));
                        addBox(builder, createKeyedBox("Max", aggregateNode, Aggregate.MAX.suffix));
                    }
                    builder.nextRow();
                }
            }
        }

        // Initial states are set after every box exists. setSelected fires no action events, so
        // updateGroupBoxes is called once at the end instead.
        for (Map.Entry<String, JCheckBox> entry : groupBoxes.entrySet()) {
            String key = entry.getKey();
            entry.getValue().setSelected(selection.isGrouped(key));
        }
        for (Map.Entry<String, JCheckBox> entry : visibilityBoxes.entrySet()) {
            String key = entry.getKey();
            entry.getValue().setSelected(selection.isShown(key));
        }

        add(builder.createPanel(), BorderLayout.CENTER);

        updateGroupBoxes();
    }

    private void addBox(FormBuilder builder, JCheckBox checkBox) {
        if (builder == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (checkBox == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        builder.addFixed(checkBox).setInsets(0, 5, 0, 0);
    }

    private void addColumnRow(FormBuilder builder, EventColumn column) {
        if (builder == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Null columns are skipped silently, so callers may pass optional table columns unchecked.
        if (column == null) {
            return;
        }
        builder.addFixedText(column.getName());
        addBox(builder, createShowBox("Show", column));
        addBox(builder, createGroupBox(column));
        builder.nextRow();
    }

    private void addShowOnlyRow(FormBuilder builder, EventColumn column) {
        if (builder == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (column == null) {
            return;
        }
        builder.addFixedText(column.getName());
        addBox(builder, createShowBox("Show", column));
        builder.nextRow();
    }

    private JCheckBox createShowBox(String header, EventColumn column) {
        if (header == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (column == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        return createKeyedBox(header, column, null);
    }

    private JCheckBox createKeyedBox(String header, EventColumn column, String aggregateSuffix) {
        if (header == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (column == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        JCheckBox box = createBox(header);
        // Plain show boxes use the bare column name and therefore share keys with group boxes, and
        // updateGroupBoxes depends on that match.
        String key = aggregateSuffix == null ? column.name : column.name + aggregateSuffix;
        visibilityBoxes.put(key, box);
        return box;
    }

    private JCheckBox createGroupBox(EventColumn column) {
        if (column == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        JCheckBox box = createBox("Group by");
        groupBoxes.put(column.name, box);
        return box;
    }

    private JCheckBox createBox(String header) {
        if (header == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        JCheckBox box = SwingUtil.checkBox(header);
        // Every box, Show or Group by, refreshes the group-box enablement on each click, so
        // unticking Show for a column disables its Group by box at once.
        box.addActionListener(e -> updateGroupBoxes());
        return box;
    }

    // A "Group by" box is enabled only while the column's "Show" box is selected
    private void updateGroupBoxes() {
        for (Map.Entry<String, JCheckBox> entry : groupBoxes.entrySet()) {
            String key = entry.getKey();
            // A Group by box keeps its tick while disabled, and applySelection still records it as
            // grouped; ColumnSelection.getIntersection therefore keeps only grouped columns that
            // are also shown.
            entry.getValue().setEnabled(visibilityBoxes.get(key).isSelected());
        }
    }

    public void applySelection(ColumnSelection selection) {
        if (selection == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Clearing first means the selection ends up with exactly the ticked boxes, and any cached
        // intersection is discarded.
        selection.clear();
        for (Map.Entry<String, JCheckBox> entry : visibilityBoxes.entrySet()) {
            if (entry.getValue().isSelected()) {
                selection.addShown(entry.getKey());
            }
        }
        for (Map.Entry<String, JCheckBox> entry : groupBoxes.entrySet()) {
            if (entry.getValue().isSelected()) {
                selection.addGrouped(entry.getKey());
            }
        }
    }
}
