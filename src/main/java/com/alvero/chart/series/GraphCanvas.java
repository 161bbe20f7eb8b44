/*
 * Plot surface of a CurveChart: it paints by running the chart's painter list over itself and
 * provides geometry and value helpers. At construction it caches the chart's time index, axis
 * config and time scale, so a sample index maps to an x pixel through the time index and then the
 * scale. Stacked values are computed across the chart's visible curves in list order, and label
 * offsets are laid out from those values. Focus changes are wired to FocusRepaintListener.
 */
package com.alvero.chart.series;

import com.alvero.ui.GraphicsUtils;
import com.alvero.deadlock.Formats;
import com.alvero.obfuscator.timeline.SampledRecordSource;
import com.alvero.obfuscator.timeline.TimeModel;
import com.alvero.obfuscator.timeline.TimePoint;
import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.ui.laf.RestoringGraphics2D;
import com.alvero.counters.ui.ProbeTextLine;
import com.alvero.util.Asserts;
import com.alvero.util.UnexpectedValueException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.Painter;

public final class GraphCanvas<RecordType> extends JComponent {

  private final CurveChart<RecordType> model;
  private final SampledRecordSource<RecordType> converter;
  private final TimeModel scale;
  private final AxisScale ruler;

  public GraphCanvas(@NotNull CurveChart<RecordType> model) {
    this.model = model;
    converter = model.getTimeIndex();
    ruler = model.getConfig();
    scale = model.getTimeScale();

    setOpaque(true);
    GraphicsUtils.enableTextAntialiasing(this);
    addFocusListener(new FocusRepaintListener(this));
  }

  @NotNull
  public final CurveChart<RecordType> getModel() {
    return model;
  }

  /**
   * The time index gives the sample's timestamp, and the time scale turns that into a tick.
   */
  public final int toPixel(int time) {
    long index = converter.getTimestamp(time);
    return scale.timeToTick(index);
  }

  @NotNull
  public String describeEvent(@NotNull Series series, int index) {
    StringBuilder text = new StringBuilder();
    SeriesInfo label = series.label;
    if (label != null) {
      TimeUnit2 timeMode = ruler.getUnit();

      // The unit path expects an absolute time mode and calls Asserts.fail for any other.
      if (timeMode != TimeUnit2.ABSOLUTE && timeMode != TimeUnit2.ABSOLUTE_SCALABLE) {
        Asserts.fail();
      }
      long val = series.valueAt(index);
      text.append(Formats.formatValueWithUnit(val, model.scaleFor(series), label));
    }
    else {
      text.append(series.legendText).append(": ");
      long val = series.valueAt(index);
      text.append(Formats.formatValue(val, model.scaleFor(series)));
    }

    if (series instanceof ProbeTextLine) {
      ProbeTextLine strings = (ProbeTextLine) series;
      String s = strings.formatValue(index);
      if (!s.isEmpty()) {
        text.append(" @ \"").append(s).append("\"");
      }
    }

    String s = text.toString();
    return s;
  }

  /**
   * Fills offsets with one position per visible curve at the given sample, walking curves in list
   * order and moving each label clear of the previous one when they overlap. offsets must have
   * exactly one slot per visible curve. Positions come from each curve's stacked value mapped
   * through the axis, and are truncated to int.
   */
  public final void layoutPositions(int sampleIndex, @NotNull int[] offsets) {
    List<? extends Series<RecordType>> dataSets = model.getVisibleCurves();
    if (offsets.length != dataSets.size()) {
      Asserts.fail();
    }

    int containerHeight = getHeight();

    double prevLeft = 0;
    double prevWidth = 0;
    for (int curveIndex = 0; curveIndex < offsets.length; curveIndex++) {
      Series s = dataSets.get(curveIndex);
      double nodeWidth = s.getWidth();
      long accumulation = cumulativeValue(curveIndex, sampleIndex);
      double verticalOffset = ruler.positionOf(accumulation);

      if (s.axis.isLabelAbove()) {
        // Labels above the point have no width at the first sample. Example: offset 100 and width
        // 20 give left 80; a next curve at offset 95 gives 75, which overlaps 80..100, so it moves
        // to 80 - 20 = 60.
        double currentWidth = sampleIndex == 0? 0 : nodeWidth;
        double left = verticalOffset - currentWidth;

        if (curveIndex > 0 && left <= prevLeft + prevWidth && left + currentWidth >= prevLeft) {
          left = prevLeft - currentWidth;
        }
        // Only the first curve is nudged by 2, and only when its position lies within one label
        // width of the container height.
        if (curveIndex == 0 && Math.abs(verticalOffset - containerHeight) <= nodeWidth) {
          left += 2;
        }

        offsets[curveIndex] = (int) left;
        prevLeft = left;
        prevWidth = currentWidth;
      }
      else {
        // Centred label: half its width lies on each side. After placement, the tracked span
        // starts half a width further left and covers the full width for the next overlap test.
        double currentWidth = nodeWidth / 2;

        double left = verticalOffset - currentWidth;
        if (curveIndex > 0 && left - currentWidth <= prevLeft + prevWidth && left + currentWidth >= prevLeft) {
          left = prevLeft - currentWidth;
        }
        offsets[curveIndex] = (int) left;
        prevLeft = left - currentWidth;
        prevWidth = nodeWidth;
      }
    }
  }

  /**
   * Stacked value of the curve at startIndex for the given sample, chosen by that curve's
   * aggregation. ABSOLUTE returns its own value; ADDITIVE adds the values of all earlier ADDITIVE
   * curves; DOMINATING returns the larger of its own value and that sum. Example: ADDITIVE 3,
   * ADDITIVE 5, DOMINATING 6 give 3, 8 and max(6, 8) = 8. Earlier curves with other modes are left
   * out of both sums, and an unknown aggregation throws UnexpectedValueException.
   */
  public final long cumulativeValue(int startIndex, int index) {
    List<? extends Series<RecordType>> dataSets = model.getVisibleCurves();

    Series s = dataSets.get(startIndex);
    switch (s.axis.getAggregation()) {
      case ABSOLUTE: {
        return s.valueAt(index);
      }
      case ADDITIVE: {
        long result = s.valueAt(index);
        for (int i = startIndex - 1; i >= 0; i--) {
          Series prevSeries = dataSets.get(i);
          if (prevSeries.axis.getAggregation() == ChartMode.ADDITIVE) {
            result += prevSeries.valueAt(index);
          }
        }
        return result;
      }
      case DOMINATING: {
        long absoluteValue = s.valueAt(index);
        long cumulativeValue = 0;
        for (int i = startIndex - 1; i >= 0; i--) {
          Series prevSeries = dataSets.get(i);
          if (prevSeries.axis.getAggregation() == ChartMode.ADDITIVE) {
            cumulativeValue += prevSeries.valueAt(index);
          }
        }
        return Math.max(absoluteValue, cumulativeValue);
      }
      default:
        throw new UnexpectedValueException(s.axis);
    }
  }

  @Nullable
  public final Rectangle boundsOf(@Nullable TimePoint time) {
    if (time == null) {
      return null;
    }
    int x = scale.timeToTick(time.time);
    return new Rectangle(x - 5, 0, 10, getHeight());
  }

  @Override
  protected void paintComponent(Graphics browserGraphics) {
    // All painters share one wrapper around the incoming Graphics and run in list order, so later
    // painters cover earlier ones.
    Graphics2D g = new RestoringGraphics2D(browserGraphics);

    int width = getWidth();
    int height = getHeight();
    List<? extends Painter<GraphCanvas<RecordType>>> painters = model.getPainters();
    int painterNum = painters.size();
    for (int i = 0; i < painterNum; i++) {
      Painter<GraphCanvas<RecordType>> painter = painters.get(i);
      painter.paint(g, this, width, height);
    }
  }

  @NotNull
  @Override
  public final Dimension getPreferredSize() {
    // Width follows the scale's tick count; no height is requested.
    return new Dimension(scale.getTicks(), 0);
  }
}
