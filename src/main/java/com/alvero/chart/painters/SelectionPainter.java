/*
 * Paints a chart's selected time range: paint checks its arguments and casts the object to a
 * GraphCanvas, and drawGraph reads the selection and time scale from the canvas's CurveChart model
 * and passes them to ChartPainter.paintRange.
 */
package com.alvero.chart.painters;

import com.alvero.deadlock.ChartPainter;
import com.alvero.chart.series.CurveChart;
import com.alvero.chart.series.GraphCanvas;

import java.awt.Graphics2D;

import javax.swing.Painter;

/**
 * Paints the chart's selection over its time scale.
 */
public final class SelectionPainter<RecordType> implements Painter {
    /**
     * The range is painted from the top with zero offsets and spans the full height given to the
     * painter.
     */
    public void drawGraph(Graphics2D graphics, GraphCanvas<RecordType> canvas, int x, int height) {
        // drawGraph repeats the checks because it is public and can be called without going
        // through paint.
        if (graphics == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (canvas == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        // The model is read on every paint, so the current selection is what gets drawn.
        CurveChart model = canvas.getModel();
        ChartPainter.paintRange(graphics, model.getSelection(), model.getTimeScale(), 0, 0, height);
    }

    @Override
    public void paint(Graphics2D graphics, Object object, int x, int height) {
        if (graphics == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (object == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        // The object must be a GraphCanvas, or the cast throws ClassCastException.
        drawGraph(graphics, (GraphCanvas<RecordType>) object, x, height);
    }
}
