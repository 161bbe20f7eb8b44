/*
 * Paints a vertical cursor line at the chart's primary selected time point, using the text-field
 * theme's cursor color and stroke. paint casts its object argument to a GraphCanvas and delegates
 * to drawCursorLine, which maps the selected time through the chart's time scale to an x tick.
 */
package com.alvero.chart.painters;

import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.laf.RestoringGraphics2D;
import com.alvero.chart.series.CurveChart;
import com.alvero.chart.series.GraphCanvas;
import com.alvero.obfuscator.timeline.TimeModel;
import com.alvero.obfuscator.timeline.TimePoint;

import java.awt.Graphics2D;

import javax.swing.Painter;

public final class CursorLinePainter<RecordType> implements Painter {
    public void drawCursorLine(Graphics2D graphics, GraphCanvas<?> canvas, int x, int height) {
        if (graphics == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (canvas == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        CurveChart model = canvas.getModel();
        TimePoint tp = model.getSelection().getPrimary();
        // With no primary selection nothing is drawn and the graphics are left untouched.
        if (tp == null) return;
        RestoringGraphics2D g2 = new RestoringGraphics2D(graphics);
        try {
            g2.setColor(LafTheme.TEXT_FIELD.cursorColor);
            g2.setStroke(LafTheme.TEXT_FIELD.cursorStroke);

            TimeModel scale = model.getTimeScale();
            int t = scale.timeToTick(tp.time);
            g2.drawLine(t, 0, t, height - 1);
        } finally {
            g2.restore();
        }
    }

    @Override
    public void paint(Graphics2D graphics, Object object, int x, int height) {
        if (graphics == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (object == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        drawCursorLine(graphics, (GraphCanvas<?>) object, x, height);
    }
}
