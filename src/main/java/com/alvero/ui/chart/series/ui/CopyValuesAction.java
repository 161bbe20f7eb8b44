/*
 * Context-menu action that turns the popup point into a record index and copies one description
 * line per curve, highest value first. beforeAction builds the text to decide enablement and to
 * show it as the tooltip; performAction builds it again and copies it, so both read the same popup
 * point.
 */
package com.alvero.ui.chart.series.ui;

import com.alvero.chart.series.CurveChart;
import com.alvero.chart.series.GraphCanvas;
import com.alvero.chart.series.Series;
import com.alvero.deadlock.GraphUtils;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;
import com.alvero.obfuscator.timeline.SampledRecordSource;
import com.alvero.ui.SwingUtils;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;

import java.awt.Point;
import java.util.ArrayList;

public final class CopyValuesAction extends ActionItem<UiContext> {
  private final CurveChart<?> model;

  public CopyValuesAction(final CurveChart<?> model) {
    if (null == model) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.model = model;
    setName("Copy Values to Clipboard");
  }

  @Override
  public void beforeAction(UiContext context) {
    if (null == context) throw new IllegalArgumentException("Parameter 1 must not be null");
    final String str = buildClipboardText(context);
    setEnabled(str != null);
    setTooltip(str);
  }

  @Override
  public void performAction(UiContext context) {
    if (null == context) throw new IllegalArgumentException("Parameter 1 must not be null");
    final String str = buildClipboardText(context);
    if (str == null) Asserts.fail();
    SwingUtils.copyText(str);
  }

  private String buildClipboardText(UiContext context) {
    if (null == context) throw new IllegalArgumentException("Parameter 1 must not be null");

    final Point pt = context.getRequiredValue(ContextKey.POPUP_INVOCATION_POINT);
    final long time = model.getTimeScale().tickToTime(pt.x);
    final SampledRecordSource index = model.getTimeIndex();
    // Additive models take the first record at or after the time, others the nearest one; -1 means
    // no record, which disables the action.
    final int offset = model.hasAdditive() ? GraphUtils.indexAtOrAfter(index, time) : GraphUtils.nearestIndex(index, time);
    if (offset == -1) return null;

    // copy description
    final GraphCanvas canvas = model.getPlotArea();
    final StringBuilder sb = new StringBuilder();
    // All curves are listed, hidden ones too, in a new list so sorting leaves the model's list in
    // its order.
    final ArrayList<Series> seriesList = new ArrayList<>(model.getCurves());
    // Negating the comparison reverses it, so with an ascending compare the values 3, 7, 5 are
    // listed 7, 5, 3.
    seriesList.sort((s1, s2) -> -Assertions.compare(s1.valueAt(offset), s2.valueAt(offset)));

    for (Series series : seriesList) {
      sb.append(canvas.describeEvent(series, offset));
      sb.append("\n");
    }

    // No curves gives empty text, handled like no record.
    if (sb.length() == 0) return null;
    return sb.toString();
  }
}
