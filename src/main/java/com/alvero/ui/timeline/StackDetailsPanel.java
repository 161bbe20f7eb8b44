/*
 * Holds the italic text above the stack table and the copy button, placed in separate grid cells
 * with the label anchored west and the button east. setTimePoint picks the text with the same
 * precedence the stacks view uses: an in-range event payload first, then an in-range sample index,
 * then the bare point time. setMessage shows arbitrary text instead, and both methods hide the
 * label panel when given nothing. The button exports, as text, whichever tree table is inside the
 * content component.
 */
package com.alvero.ui.timeline;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.Anchor;
import com.alvero.ui.CellKind;
import com.alvero.ui.Fill;
import com.alvero.ui.Fonts;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.export.TextTableExporter;
import com.alvero.treetable.TreeTable;
import com.alvero.deadlock.Formats;
import com.alvero.deadlock.TimeScale;
import com.alvero.obfuscator.timeline.TimePoint;
import com.alvero.util.Asserts;

import org.jetbrains.annotations.NotNull;

import java.awt.GridBagLayout;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Header of the stack traces view: shows the time of the displayed data and a button
 * that copies the shown table to the clipboard.
 */
public final class StackDetailsPanel extends JPanel {
    /**
     * Source of the wall clock time and the uptime shown for a sample index.
     */
    private final SnapshotDatabase database;
    private final RichLabel textLabel = new RichLabel(CellKind.COMPONENT);
    private final JPanel textPanel;
    /**
     * The table lookup happens at click time, so the button exports whichever tree table is inside
     * this component at that moment.
     */
    private final JComponent content;

    public StackDetailsPanel(@NotNull final SnapshotDatabase database, @NotNull JComponent content) {
        super(new GridBagLayout());
        this.database = database;
        this.content = content;

        setOpaque(false);

        textLabel.setFont(Fonts.getItalicFont());

        textPanel = SwingUtil.wrapFill(textLabel);
        // Adds bottom padding of one spacing unit, converted to pixels, under the label.
        textPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, Spacing.toPixels(1.0), 0));
        textPanel.setOpaque(false);

        add(textPanel,
                new LayoutConstraints(0, 0, 1, 1, 0d, 0d, Anchor.WEST, Fill.NONE));

        JButton data = new JButton("Copy to Clipboard");
        data.setFont(Fonts.getItalicFont());
        add(data,
                new LayoutConstraints(0, 1, 1, 1, 0d, 0d, Anchor.EAST, Fill.NONE));
        data.addActionListener((e) -> {
            // If the content holds no tree table, the click does nothing.
            TreeTable table = SwingUtils.findDescendant(TreeTable.class, this.content);
            if (table != null) {
                String text = "";
                // Export errors are swallowed. Because text is assigned only after write returns,
                // a failed export copies text as initialised above rather than a partial table.
                try (var writer = new StringWriter()) {
                    new TextTableExporter<>(table).write(writer);
                    text = writer.toString();
                } catch (final Exception ignored) {
                }
                SwingUtils.copyText(text);
            }
        });

        // The label panel starts hidden until a message or a time point is set.
        setMessage("");
    }

    /**
     * Null or zero-length text hides the label panel and returns without touching the label
     * content.
     */
    public final void setMessage(String message) {
        boolean visible = message != null && message.length() > 0;
        textPanel.setVisible(visible);
        if (!visible) {
            return;
        }
        textLabel.clear();
        textLabel.addText(message, StyledColor.DEFAULT);
        textLabel.refresh();
    }

    /**
     * A null point hides the label panel. Otherwise an event payload wins over a sample index, and
     * each one counts only when isInRange holds; a point with neither falls back to its raw time.
     */
    public final void setTimePoint(TimePoint point) {
        boolean visible = point != null;
        textPanel.setVisible(visible);
        if (!visible) {
            return;
        }
        EventPayload payload = point.get(EventPayload.POOL);
        EventPayload event = payload != null && payload.isInRange() ? payload : null;
        if (event != null) {
            setCell(event.cell);
            return;
        }
        DataSourceIndex source = point.get(DataSourceIndex.registry);
        DataSourceIndex index = source != null && source.isInRange() ? source : null;
        if (index != null) {
            setSampleStack(index.index);
            return;
        }
        setStacksAt(point);
    }

    /**
     * Shows the cell's start time, formatted as a duration from milliseconds.
     */
    private void setCell(@NotNull Cell cell) {
        textLabel.clear();
        textLabel.addText("Event at ", StyledColor.DEFAULT)
                .addText(Formats.formatDuration(cell.getStartMs(), TimeScale.MILLIS), StyledColor.DEFAULT);
        textLabel.refresh();
    }

    /**
     * A negative index reaches Asserts.fail. A nonzero clock value produces the date, the clock
     * time and the uptime. A zero clock value shows only the uptime, which is taken from the
     * database start time for that index.
     */
    private void setSampleStack(int index) {
        if (index < 0) {
            Asserts.fail();
        }
        textLabel.clear();

        long time = database.getClockNs(index);
        if (time != 0L) {
            textLabel.addText("Stacks at ", StyledColor.DEFAULT);
            textLabel.addText(Formats.formatIsoDate(time), StyledColor.DEFAULT)
                    .addText(" ", StyledColor.DEFAULT)
                    .addText(Formats.formatClockTime(time, TimeScale.SECONDS),
                            StyledColor.DEFAULT)
                    .addText(". Uptime is ", StyledColor.DEFAULT)
                    .addText(
                            Formats.formatDuration(database.getStartTime(index),
                                    TimeScale.MILLIS),
                            StyledColor.DEFAULT)
                    .addText(".", StyledColor.DEFAULT);
        } else {
            textLabel.addText("Uptime is ", StyledColor.DEFAULT)
                    .addText(Formats.formatDuration(database.getStartTime(index), TimeScale.MILLIS),
                            StyledColor.DEFAULT);
        }
        textLabel.refresh();
    }

    /**
     * Fallback for a point with neither an in-range event nor an in-range sample: the point's own
     * time is formatted as a duration in milliseconds.
     */
    private void setStacksAt(@NotNull TimePoint point) {
        textLabel.clear();

        textLabel.addText("Stacks at ", StyledColor.DEFAULT).addText(
                Formats.formatDuration(
                        point.time,
                        TimeScale.MILLIS),
                StyledColor.DEFAULT);
        textLabel.refresh();
    }
}
