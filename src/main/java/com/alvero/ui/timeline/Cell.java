/*
 * Models one event bar on the timeline and builds its caption. A cell covers pixel columns start
 * to finish on one row and points at an event through index. fillTexts walks from that event's
 * table up through its parent tables to collect key/value texts. layout, called once, fits a
 * duration label and the first value into a given width and records where the caption ends in
 * extent. getRight then reports whichever of bar end and caption end lies further right.
 */
package com.alvero.ui.timeline;

import com.alvero.snapshot.EventColumn;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.ForeignKeyColumn;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.StringValue;
import com.alvero.snapshot.StringValue2;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.laf.HeaderTheme;
import com.alvero.ui.laf.LafTheme;
import com.alvero.deadlock.Formats;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;
import com.alvero.util.StringUtils;
import com.alvero.util.UnexpectedValueException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.FontMetrics;
import java.util.ArrayList;

final class Cell {
    final EventTable node;
    /**
     * Key into the store's mainIndexMap; the constructor requires it to be greater than zero.
     */
    final int index;
    /**
     * Horizontal pixel span of the bar with both ends inclusive; the constructor requires 0 <=
     * start <= finish.
     */
    int start;
    int finish;
    /**
     * Right edge of the laid-out caption; it starts equal to start and is moved only by layout.
     */
    int extent;
    /**
     * Row number counted from the bottom, where row 0 is the lowest row drawn by
     * TimelineView.rowY.
     */
    final int row;
    /**
     * Formatted duration and the possibly shortened first value; both stay null until layout finds
     * a text.
     */
    private String label;
    int labelWidth;
    private String value;
    /**
     * Set by the first layout call, which checks that it was not set before, so layout runs once
     * per cell.
     */
    boolean laidOut;

    public Cell(@NotNull EventTable node, int index, int row, int start, int finish) {
        super();
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (index <= 0) {
            Asserts.fail();
        }
        if (row < 0) {
            Asserts.fail();
        }
        if (start < 0) {
            Asserts.fail();
        }
        if (finish < 0) {
            Asserts.fail();
        }
        if (start > finish) {
            Asserts.fail();
        }
        this.node = node;
        this.index = index;
        this.row = row;
        this.start = start;
        this.finish = finish;
        this.extent = start;
    }

    @Nullable
    public final String getLabel() {
        return this.label;
    }

    @Nullable
    public String getValue() {
        return this.value;
    }

    /**
     * Collects only the key text, then reserves room for the formatted duration and a gap and fits
     * the first value into what is left. Example: width 200, padding 4 and 4, a 40 px duration and
     * a gap of 6 leave 146 px; a 100 px value fits unchanged, and extent becomes start + 154. When
     * no text is found, label and value stay null.
     */
    public final void layout(@NotNull CellTexts texts, int width, @NotNull FontMetrics fontMetrics) {
        if (texts == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (fontMetrics == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        } else {
            if (this.laidOut) {
                Asserts.fail();
            }

            if (this.label != null) {
                Asserts.fail();
            }

            if (this.value != null) {
                Asserts.fail();
            }

            // Set before the early return, so a second call fails the check above even when no
            // text was found.
            this.laidOut = true;
            texts.clear();
            this.fillTexts(texts, true);
            if (texts.values.size() == 0) {
                return;
            }

            String firstValue = texts.values.get(0);
            HeaderTheme theme = LafTheme.getStateHolder();
            int availableWidth = width - theme.padding.left - theme.padding.right;
            String durationString = Formats.formatNanos(this.getDuration());
            int durationWidth = fontMetrics.stringWidth(durationString);
            int maxValueWidth = availableWidth - durationWidth - theme.gap;
            int valueWidth = fontMetrics.stringWidth(firstValue);
            if (valueWidth <= maxValueWidth) {
                this.label = durationString;
                this.labelWidth = durationWidth;
                this.value = firstValue;
                this.extent = this.start + theme.padding.left + durationWidth + theme.gap + valueWidth + theme.padding.right;
            } else if (maxValueWidth < LafTheme.getStateHolder().minTextWidth) {
                Assertions.unexpected();
            } else {
                String text = this.fitText(texts, maxValueWidth, fontMetrics);
                this.label = durationString;
                this.labelWidth = durationWidth;
                this.value = text;
                this.extent = this.start + theme.padding.left + durationWidth + theme.gap + fontMetrics.stringWidth(text) + theme.padding.right;
            }

        }
    }

    /**
     * Rightmost pixel the cell covers, whichever is further right of the bar end and the caption
     * end.
     */
    public final int getRight() {
        return this.finish < this.extent ? this.extent : this.finish;
    }

    @NotNull
    private String fitText(@NotNull CellTexts texts, int width, @NotNull FontMetrics fontMetrics) {
        String s;
        String name;
        if (texts == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (fontMetrics == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        } else {
            if (texts.values.size() <= 0) {
                Asserts.fail();
            }

            name = texts.keys.get(0);
            s = texts.values.get(0);
            // Paths, URIs, JNDI names and class names keep their more telling end
            if (!name.startsWith("Path") && !name.startsWith("URI") && (!name.equals("Name") || !"JNDI".equals(this.node.getName())) && !name.contains("Class")) {
                String truncated = SwingUtils.truncateEnd(s, width, fontMetrics);
                if (truncated != null) {
                    return truncated;
                }
            } else {
                String truncated = SwingUtils.truncateStart(s, width, fontMetrics);
                if (truncated != null) {
                    return truncated;
                }
            }

            // Reached only when the chosen truncation helper returns null.
            throw new IllegalStateException("Method must not return null");
        }
    }

    /**
     * Converts the row's start time from nanoseconds to milliseconds by integer division, so
     * 2_999_999 ns gives 2 ms.
     */
    public final long getStartMs() {
        int row = this.node.store.mainIndexMap.get(this.index);
        return this.node.getStartTime(row) / 1_000_000;
    }

    /**
     * Tables without end times report 0. An open event, whose end reads as Long.MAX_VALUE, is
     * measured up to the store uptime: start 5_000_000 with uptime 12_000_000 gives 7_000_000 ns.
     */
    public final long getDuration() {
        if (!this.node.hasEndTime()) {
            return 0L;
        } else {
            int row = this.node.store.mainIndexMap.get(this.index);
            long start = this.node.getStartTime(row);
            long end = this.node.getEndTimeOrMax(row);
            return (end != Long.MAX_VALUE ? end : this.node.store.getUptimeNs()) - start;
        }
    }

    /**
     * Requires empty texts. The first pass finds one key text by climbing parent tables until a
     * key column holds a value. With keyOnly it stops there; otherwise a second pass adds every
     * table's data columns along the same chain.
     */
    public final void fillTexts(@NotNull CellTexts texts, boolean keyOnly) {
        SnapshotDatabase store;
        int firstRow;
        int row;
        EventTable node;
        if (texts == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            if (texts.keys.size() != 0) {
                Asserts.fail();
            }

            if (texts.values.size() != 0) {
                Asserts.fail();
            }

            store = this.node.store;
            firstRow = store.mainIndexMap.get(this.index);
            if (firstRow <= 0) {
                Asserts.fail();
            }

            row = firstRow;
            node = this.node;
            // The first key column met becomes the fallback for addPlaceholder, even if it holds
            // no value.
            EventColumn placeholderColumn = null;

            // Walk up the parent tables until a key column gives a value
            EventColumn keyColumn;
            do {
                keyColumn = node.getKeyColumn();
                if (keyColumn != null) {
                    if (placeholderColumn == null) {
                        placeholderColumn = keyColumn;
                    }

                    String value;
                    // Summable key columns read their text through StringValue and detail ones
                    // through StringValue2; any other kind raises UnexpectedValueException.
                    if (keyColumn.isSummable()) {
                        value = ((StringValue) keyColumn).getText(row);
                    } else {
                        if (!keyColumn.isDetail()) {
                            throw new UnexpectedValueException(keyColumn);
                        }

                        value = ((StringValue2) keyColumn).getString(row);
                    }

                    if (value != null) {
                        texts.add(keyColumn, value);
                        break;
                    }
                }

                ForeignKeyColumn parentColumn = node.getParentColumn();
                if (parentColumn == null) {
                    break;
                }

                // A master row of 0 means there is no parent row, which ends the climb.
                row = parentColumn.resolveMasterRow(row);
                if (row == 0) {
                    break;
                }

                node = store.getTable(parentColumn.getMasterTableId());
            } while (true);

            if (keyOnly) {
                texts.addPlaceholder(placeholderColumn);
                return;
            }

            node = this.node;
            row = firstRow;
            // The key column where the first pass stopped is skipped, so a key value already added
            // is not listed again.
            EventColumn column = keyColumn;

            while (true) {
                collectNames(node, row, texts, column);
                ForeignKeyColumn entry = node.getParentColumn();
                if (entry == null) {
                    break;
                }

                row = entry.resolveMasterRow(row);
                if (row == 0) {
                    break;
                }

                node = store.getTable(entry.getMasterTableId());
            }

            // The fallback is added only if neither pass produced any key.
            texts.addPlaceholder(placeholderColumn);
        }
    }

    /**
     * Appends name/value pairs for one table row, always in pairs so keys and values stay
     * index-aligned. Plain numeric columns appear only when visible and are formatted as integers.
     * String columns store an id where 0 or less means no value; detail columns read their string
     * directly, others resolve the id through the store, and empty strings are dropped.
     */
    private static void collectNames(@NotNull EventTable node, int row, @NotNull CellTexts texts, @Nullable EventColumn skipColumn) {
        if (node == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (texts == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        } else {
            if (row <= 0) {
                Asserts.fail();
            }

            ArrayList<String> namesList = texts.keys;
            ArrayList<String> valuesList = texts.values;

            for (EventColumn column : node.getDataColumns()) {
                if (column != skipColumn) {
                    if (!column.isSummable() && !column.isDetail()) {
                        if (column.isVisible()) {
                            namesList.add(column.getName());
                            valuesList.add(Formats.formatInteger(column.getValue(row)));
                        }
                    } else {
                        int id = column.getIntValue(row);
                        if (id > 0) {
                            String value;
                            if (column.isDetail()) {
                                value = ((StringValue2) column).getString(row);
                            } else {
                                value = node.store.getStringById(id);
                            }

                            if (!StringUtils.isEmpty(value)) {
                                namesList.add(column.getName());
                                valuesList.add(value);
                            }
                        }
                    }
                }
            }

        }
    }
}
