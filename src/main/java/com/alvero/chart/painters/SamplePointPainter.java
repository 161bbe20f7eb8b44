/*
 * Draws markers at the hovered sample of each visible curve: a filled dot for ordinary curves, or
 * a short bar back to the previous sample for stepped ones. paint casts its object to a
 * GraphCanvas and delegates to drawSampleMarkers, which reads the hover index from the chart model
 * and asks the canvas for one y position per visible curve.
 */
package com.alvero.chart.painters;

import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.laf.RestoringGraphics2D;
import com.alvero.ui.laf.TextFieldTheme;
import com.alvero.chart.series.CurveChart;
import com.alvero.chart.series.DirtyRegion;
import com.alvero.chart.series.GraphCanvas;
import com.alvero.chart.series.Series;
import com.alvero.util.Assertions;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.List;

import javax.swing.Painter;

/**
 * Draws sample points for mouse over.
 */
public final class SamplePointPainter<RecordType> implements Painter {
    public void drawSampleMarkers(Graphics2D graphics, GraphCanvas<?> canvas, int x, int height) {
        if (graphics == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (canvas == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        CurveChart model = canvas.getModel();
        List curves = model.getVisibleCurves();
        int count = curves.size();
        if (count == 0) return;
        DirtyRegion hover = model.getHover();
        int index = hover != null ? hover.index : -1;
        if (index < 0) return;
        RestoringGraphics2D g2 = new RestoringGraphics2D(graphics);
        Object antialias = g2.getAntialiasHint();
        int[] positions = new int[count];
        // positions is filled in the same order as curves, so positions[i] is the y of
        // curves.get(i) at the hovered index.
        canvas.layoutPositions(index, positions);
        int mx = canvas.toPixel(index);
        TextFieldTheme theme = LafTheme.TEXT_FIELD;
        for (int i = 0; i < positions.length; i++) {
            int my = positions[i];
            Series curve = (Series) curves.get(i);
            if (curve.axis.isStepped()) {
                if (index > 0) {
                    int mx2 = canvas.toPixel(index - 1);
                    g2.setColor(theme.getDefaultBackground());
                    // The background rectangle is one pixel wider on each side and two taller than
                    // the colored bar, leaving a halo. For example, mx2=100, mx=120 and width 2
                    // give a 23x6 background at x=99 and a 21x4 bar at x=100.
                    g2.fillRect(mx2 - 1, my - 2, mx - mx2 + 3, (int) curve.getWidth() + 4);
                    g2.setColor(curve.color);
                    g2.fillRect(mx2, my - 1, mx - mx2 + 1, (int) curve.getWidth() + 2);
                } else Assertions.fail();
            } else {
                g2.setColor(theme.getDefaultBackground());
                int hoverRadius = 9;
                // Rounds so the 9-pixel oval centers on the sample. For example, mx=50 gives
                // x0=(int)(50-4.5+0.5)=46, spanning 46..54, and the inner 7-pixel oval at 47
                // leaves a one-pixel background ring.
                int x0 = (int) (mx - hoverRadius / 2d + 0.5);
                int y0 = (int) (my - hoverRadius / 2d + 0.5);
                g2.fillOval(x0, y0, hoverRadius, hoverRadius);
                g2.setColor(curve.color);
                g2.fillOval(x0 + 1, y0 + 1, hoverRadius - 2, hoverRadius - 2);
            }
        }
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialias);
    }

    @Override
    public void paint(Graphics2D graphics, Object object, int x, int height) {
        if (graphics == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (object == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        drawSampleMarkers(graphics, (GraphCanvas<?>) object, x, height);
    }
}
