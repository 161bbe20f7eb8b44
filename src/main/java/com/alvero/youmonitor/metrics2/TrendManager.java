/*
 * Owns the ordered list of trends for one log source and keeps listeners and the workspace's
 * TrendStore in step with it. loadTrends fills the empty list from stored configs through
 * TrendFactory, or else from a built-in default set. addTrends and removeTrend change the list,
 * notify listeners, save every config under the source's name, and record usage counts. Loading
 * neither saves nor logs, and clearTrends changes the list without notifying or saving.
 */
package com.alvero.youmonitor.metrics2;

import com.alvero.util.Asserts;
import com.alvero.youmonitor.log.LogSourceModel;
import com.alvero.youmonitor.metrics.build.BuildAverageCpuChart;
import com.alvero.youmonitor.metrics.build.BuildDurationChart;
import com.alvero.youmonitor.metrics.build.BuildMaxMemoryChart;
import com.alvero.youmonitor.metrics.build.FailedTestCountChart;
import com.alvero.youmonitor.metrics.build.TotalTestCountMetric;
import com.alvero.youmonitor.metrics.build.TotalTestDurationMetric;
import com.alvero.settings.Workspace;
import com.alvero.report.UsageStatistics;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class TrendManager {
  private final ArrayList<TrendListener> listeners = new ArrayList<>(2);
  private final LogSourceModel context;
  private final ArrayList<Trend> trends = new ArrayList<>();

  public TrendManager(LogSourceModel context) {
    if (context == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    this.context = context;
  }

  public final void addListener(TrendListener listener) {
    if (listener == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // Registering the same listener twice calls Asserts.fail, because that listener would
    // otherwise be notified twice for each change.
    if (this.listeners.contains(listener)) Asserts.fail();
    this.listeners.add(listener);
  }

  public final void removeListener(TrendListener listener) {
    if (listener == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    this.listeners.remove(listener);
  }

  /**
   * Matching uses Trend.equals, so a different trend object with an equal function counts as
   * present.
   */
  public final boolean hasTrend(Trend trend) {
    if (trend == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    return this.trends.indexOf(trend) != -1;
  }

  /**
   * Returns the backing list itself, so edits made through it skip notification and saving.
   */
  public final ArrayList<? extends Trend> getTrends() {
    return this.trends;
  }

  public final void addTrends(@NotNull List<? extends Trend> trends) {
    if (trends == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // The list and listeners are updated before the store, so the saved configs include the new
    // trends; usage counting comes last.
    appendTrends(trends);
    saveTrends();
    logTrendsAdded(trends);
  }

  private void appendTrends(@NotNull List<? extends Trend> trends) {
    if (trends == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    ArrayList<Trend> trendList = this.trends;
    for (Trend trend : trends) {
      // A trend that is already present, judged by equals, calls Asserts.fail before it is added.
      if (trendList.contains(trend))
        Asserts.fail();
      trendList.add(trend);
    }
    // Fires one notification per batch rather than per trend: loading the six defaults notifies
    // once.
    notifyListeners();
  }

  private void saveTrends() {
    // Rewrites the whole stored list for this source each time, in the current list order.
    var configs = new ArrayList<TrendConfig>(this.trends.size());
    this.trends.forEach(trend -> {
      configs.add(trend.getConfig());
    });
    Workspace.current().requireComponent(TrendStore.class)
            .putTrends(this.context.getName(), configs);
  }

  private void logTrendsAdded(@NotNull List<? extends Trend> trends) {
    if (trends == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    var trendStore = Workspace.current().requireComponent(TrendStore.class);
    for (Trend trend : trends) {
      var name = trendStore.typeNameOf(trend.getConfig());
      // Config types for which the store has no name are not counted.
      if (name != null)
        UsageStatistics.incrementCount("trendAdd", name);
    }
  }

  private void logTrendRemoved(@NotNull Trend trend) {
    if (trend == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    var name = Workspace.current().requireComponent(TrendStore.class).typeNameOf(trend.getConfig());
    if (name != null)
      UsageStatistics.incrementCount("trendRemove", name);
  }

  public final void removeTrend(@NotNull Trend trend) {
    if (trend == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    var trendList = this.trends;
    // Removing an absent trend calls Asserts.fail, and ArrayList.remove deletes only the first
    // equal entry.
    if (!trendList.contains(trend)) Asserts.fail();
    trendList.remove(trend);
    notifyListeners();
    saveTrends();
    logTrendRemoved(trend);
  }

  private void notifyListeners() {
    for (TrendListener listener : this.listeners) {
      listener.onChanged();
    }
  }

  public final void loadTrends() {
    // Expected to run on an empty list, so a second call without clearTrends hits Asserts.fail.
    if (this.trends.size() != 0) Asserts.fail();
    var configs = Workspace.current().requireComponent(TrendStore.class).getTrends(this.context.getName());
    var trends = new ArrayList<Trend>();
    if (configs != null) {
      var trendFactory = new TrendFactory(this.context);
      for (TrendConfig config : (ArrayList<TrendConfig>)configs) {
        trends.add(trendFactory.create(config));
      }
    } else {
      // nothing stored yet: start with the default set of trends
      trends.add(new BuildDurationChart());
      trends.add(new BuildAverageCpuChart(this.context));
      trends.add(new BuildMaxMemoryChart(this.context));
      trends.add(new FailedTestCountChart());
      trends.add(new TotalTestCountMetric());
      trends.add(new TotalTestDurationMetric());
    }
    // Defaults are not written back to the store here; they are saved on the next add or remove.
    appendTrends(trends);
  }

  public final void clearTrends() {
    // Listeners are not told, and the stored configs stay as they were.
    this.trends.clear();
  }
}
