/*
 * Builds the GC count chart with a combo that chooses among collections. The combo starts empty.
 * On its first tick, GcCountRefresher fills collectionColors through assignColors, rebuilds the
 * combo from the map's keys, installs the color renderer and draws the chart. After that, each
 * combo change calls updateChart, which replaces the curves and refreshes the totals panel.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.Symbol;
import com.alvero.ui.ItemComboBox;
import com.alvero.ui.SwingUtils;
import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.chart.series.AxisLayout;
import com.alvero.chart.series.CurveChart;
import com.alvero.chart.series.Series;
import com.alvero.chart.series.SeriesStyle;
import com.alvero.chart.series.TableSeries;
import com.alvero.util.Asserts;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

public final class GcCountView {
  final SnapshotDatabase profile;

  private final GcCountTotals totals;

  final CurveChart<SampleBlock> collectionsChart;

  final ItemComboBox<Symbol> collectionCombo;

  /**
   * A LinkedHashMap, so the combo follows insertion order: the all-generations symbol first, then
   * the collections from last to first.
   */
  final HashMap<Symbol, Color> collectionColors = new LinkedHashMap<>();

  /**
   * Set by GcCountRefresher on its first run, so refreshCombo runs only once.
   */
  boolean colorsLoaded;

  public static SplitPanel createView(SnapshotDatabase profile, final AxisLayout<SampleBlock> axisLayout) {
    if (profile == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (axisLayout == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    GcCountView view = new GcCountView(profile, axisLayout);
    SplitPanel splitPanel = new SplitPanel(view.collectionsChart, view.totals);
    if (splitPanel == null) throw new IllegalStateException("Method must not return null");
    return splitPanel;
  }

  private GcCountView(SnapshotDatabase profile, final AxisLayout<SampleBlock> axisLayout) {
    if (profile == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (axisLayout == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    this.profile = profile;
    this.collectionCombo = SwingUtils.createComboBox(new Symbol[0]);
    SwingUtils.onItemChanged(this.collectionCombo, this::updateChart);
    this.totals = new GcCountTotals(this, axisLayout, profile);
    this.collectionsChart = GraphUtils.createGraph(this.profile, axisLayout, TimeUnit2.ABSOLUTE_PER_SEC, 10, "GC count");
    new GcCountRefresher(this, profile, this.collectionsChart);
  }

  final void refreshCombo() {
    DefaultComboBoxModel<Symbol> comboModel = new DefaultComboBoxModel<>();
    Symbol allGcTables = assignColors(this.profile, this.collectionColors);
    for (Symbol symbol : this.collectionColors.keySet())
      comboModel.addElement(symbol);
    this.collectionCombo.setModel(comboModel);
    this.collectionCombo.setSelectedItem(allGcTables);
    // Installed only after assignColors has filled the map, because the renderer throws for any
    // symbol that has no color.
    this.collectionCombo.setRenderer(new CollectionColorRenderer(this));
    // Draws the chart directly, whether or not the selection above fired the listener.
    updateChart();
  }

  private static Symbol[] allCollections(SnapshotDatabase profile) {
    if (profile == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    Symbol[] gcTables = profile.getGcTables();
    if (gcTables == null) throw new IllegalStateException("Method must not return null");
    return gcTables;
  }

  /**
   * Gives the all-generations symbol the last palette color, and gives collection i the palette
   * color at index i. For three collections the map ends as all→PALETTE[last], c2→PALETTE[2],
   * c1→PALETTE[1], c0→PALETTE[0]. There must be no more collections than palette entries. Returns
   * the all-generations symbol so the caller can select it.
   */
  public static Symbol assignColors(SnapshotDatabase profile, HashMap<Symbol, Color> result) {
    if (profile == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (result == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    Symbol allGcTables = profile.getAllGenerations();
    result.put(allGcTables, Series.PALETTE[Series.PALETTE.length - 1]);
    Symbol[] allCollections = allCollections(profile);
    for (int i = allCollections.length - 1; i >= 0; i--)
      result.put(allCollections[i], Series.PALETTE[i]);
    if (allGcTables == null) throw new IllegalStateException("Method must not return null");
    return allGcTables;
  }

  final Symbol selectedCollection() {
    Symbol value = this.collectionCombo.getSelectedValue();
    if (value == null) throw new IllegalStateException("Method must not return null");
    return value;
  }

  private void updateChart() {
    // When the snapshot reports isLimited(), neither the curves nor the totals are updated.
    if (this.profile.isLimited())
      return;
    Symbol selectedCollection = selectedCollection();
    this.collectionsChart.setCurves(collectionsSeries(this.profile, selectedCollection, this.collectionColors));
    this.totals.refreshChart();
  }

  /**
   * Choosing the all-generations symbol charts every collection as additive lines; any other
   * choice charts only that one collection as a dominating line. Every color must already be in
   * collectionColors, or Asserts.fail is called. Each table series is keyed by collection.id and
   * wrapped in RateSeries.
   */
  public static List<? extends Series<SampleBlock>> collectionsSeries(SnapshotDatabase profile, Symbol selectedCollection, HashMap<Symbol, Color> collectionColors) {
    if (profile == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (selectedCollection == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    if (collectionColors == null) throw new IllegalArgumentException("Parameter 3 must not be null");
    List<Series<SampleBlock>> list = new ArrayList<>();
    Symbol[] collections;
    SeriesStyle lineStyle;
    if (selectedCollection.equals(profile.getAllGenerations())) {
      collections = allCollections(profile);
      lineStyle = SeriesStyle.ADDITIVE_LINE;
    } else {
      collections = new Symbol[] { selectedCollection };
      lineStyle = SeriesStyle.DOMINATING_LINE;
    }
    for (Symbol collection : collections) {
      Color color = collectionColors.get(collection);
      if (color == null) Asserts.fail();
      TableSeries series = new TableSeries(profile, lineStyle, color, "Collections: " + collection.name, collection.id, 1);
      list.add(new RateSeries(series));
    }
    if (list == null) throw new IllegalStateException("Method must not return null");
    return list;
  }
}
