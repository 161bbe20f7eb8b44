/*
 * Paints one vertical line across the full clip height for each event-table row whose start time
 * maps inside the clip. The message record holding the table and its category column is looked up
 * from the snapshot database on first paint and then cached. paint casts its object to a
 * GraphCanvas and delegates to drawTriggerLines.
 */
package com.alvero.chart.painters;

import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.laf.TextFieldTheme;
import com.alvero.deadlock.MessageLookup;
import com.alvero.deadlock.MessageRecord;
import com.alvero.chart.series.GraphCanvas;
import com.alvero.obfuscator.timeline.TimeModel;
import com.alvero.snapshot.BitSetCursor;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.StringValue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Painter;

/**
 * Draws a vertical line for each row of the layout's event table that falls into the clip,
 * colored by whether its category is "Trigger".
 */
public final class TriggerLinePainter implements Painter {
    private final SnapshotDatabase profile;
    /**
     * Null until ensureLayout finds a record; a null lookup result leaves it null, so the lookup
     * repeats on each paint.
     */
    private MessageRecord layout;

    public TriggerLinePainter(SnapshotDatabase profile) {
        if (profile == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        this.profile = profile;
    }

    public void drawTriggerLines(Graphics2D graphics, GraphCanvas<SampleBlock> canvas, int x, int y) {
        if (graphics == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (canvas == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        ensureLayout();
        if (layout == null) return;
        Color color = graphics.getColor();
        Rectangle clip = graphics.getClipBounds();
        TextFieldTheme theme = LafTheme.TEXT_FIELD;
        TimeModel scale = canvas.getModel().getTimeScale();
        EventTable table = layout.table;
        StringValue category = layout.category;
        BitSetCursor cursor = profile.cursorFor(table);
        // The cursor comes from the database for this table, and rows are visited in the order it
        // yields them.
        while (cursor.hasNext()) {
            int row = cursor.next();
            // The start time is divided by 1,000,000 before going through the time scale, so
            // 2,500,000,000 becomes 2500.
            long timeMs = table.getStartTime(row) / 1_000_000;
            int t = scale.timeToTick(timeMs);
            // Both clip bounds are inclusive, so a tick exactly at clip.x + clip.width still gets
            // a line.
            if (t >= clip.x && t <= clip.x + clip.width) {
                String value = category.getText(row);
                graphics.setColor("Trigger".equals(value) ? theme.triggerColor : theme.otherColor);
                graphics.drawLine(t, clip.y, t, clip.y + clip.height);
            }
        }
        // Puts back the caller's color, since each drawn line overwrote it.
        graphics.setColor(color);
    }

    private void ensureLayout() {
        if (layout == null) {
            layout = MessageLookup.lookupMessage(profile);
        }
    }

    @Override
    public void paint(Graphics2D graphics, Object object, int x, int y) {
        if (graphics == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (object == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        drawTriggerLines(graphics, (GraphCanvas<SampleBlock>) object, x, y);
    }
}
