/*
 * Popup view tab titled "Trends" that shows one chart per trend of the ProfileNode selected in the
 * popup's tree table. It applies only when that selection is a ProfileNode with at least one
 * trend. createContent builds a shared AxisLayout whose primary hook is a TimePoint chosen from
 * the timeline settings by the monitoring session's name. It then uses one TrendChartFactory to
 * build each chart and lays the charts side by side, each under a FavoriteToggle for its trend.
 * Contexts are cast to DefaultPopup, so other UiContext types fail with a ClassCastException.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.chart.series.AxisLayout;
import com.alvero.chart.series.CurveChart;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;
import com.alvero.obfuscator.timeline.TimePoint;
import com.alvero.treetable.TreeTable;
import com.alvero.ui.Anchor;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.IconCache;
import com.alvero.ui.Spacing;
import com.alvero.util.Asserts;
import com.alvero.views.AbstractView;
import com.alvero.youmonitor.n.popup.DefaultPopup;
import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.log.LogSourceModel;
import com.alvero.youmonitor.metrics2.Trend;
import com.alvero.youmonitor.metrics2.TrendChartFactory;

import java.awt.GridLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

final class TrendsTab extends AbstractView {
  @Override
  public boolean isApplicable(UiContext b1) {
    if (b1 == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return hasTrends((DefaultPopup) b1);
  }

  @Override
  public String getEmptyMessage() {
    String s = "There are no trends for selected event";
    if (s == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return s;
    }
  }

  @Override
  public String getDescription() {
    String s = "Trends for event selected in the upper table";
    if (s == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return s;
    }
  }

  @Override
  public Icon getIcon() {
    ImageIcon richIcon = IconCache.loadIcon("/counters.png");
    if (richIcon == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return richIcon;
    }
  }

  public boolean hasTrends(DefaultPopup b1) {
    if (b1 == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Object selectedEvent = getSelectedTrends(b1);
    // A null selection short-circuits before getTrends is called, and an empty trend list also
    // makes the tab not applicable.
    return selectedEvent != null && ((ProfileNode) selectedEvent).getTrends().size() > 0;
  }

  public JComponent createContent(DefaultPopup b) {
    if (b == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Object selectedTrends = getSelectedTrends(b);
    if (selectedTrends == null) {
      Asserts.fail();
    }
    // getSelectedEvent reads the Build stored under MONITORING_SESSION; its getName() picks the
    // timeline settings below.
    Build selectedOption = getSelectedEvent(b);
    if (selectedOption == null) {
      Asserts.fail();
    }
    AxisLayout trendChart = new AxisLayout();
    // The same AxisLayout is given to the factory for every chart, so all charts share this
    // primary time point.
    trendChart.getHooks().setPrimary(new TimePoint(trendsSettings.forName(selectedOption.getName())));
    List<? extends Trend> trends = ((ProfileNode) selectedTrends).getTrends();

    int trendCount = trends.size();
    if (trendCount <= 0) {
      Asserts.fail();
    }
    int aGap = Spacing.toPixels(1.0);
    // One row with one column per trend; GridLayout gives each cell equal width, so three trends
    // each get a third of the width less the one-unit gaps.
    GridLayout gridLayout = new GridLayout(1, trendCount, aGap, 0);
    JComponent trendPanel = new JPanel(gridLayout);
    int spacing = Spacing.toPixels(0.5);
    trendPanel.setBorder(BorderFactory.createEmptyBorder(spacing, spacing, spacing, spacing));
    TrendChartFactory aBuilder = new TrendChartFactory(trendsSettings, trendChart);
    // setTrend must come before build on each pass, since the factory holds the current trend
    // between the two calls.
    for (Trend trend : trends) {
      aBuilder.setTrend(trend);
      CurveChart chart = aBuilder.build();
      JComponent panel = createTrendCell(chart, trend);
      trendPanel.add(panel);
    }
    if (trendPanel == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return trendPanel;
    }
  }

  private JComponent createTrendCell(CurveChart<?> aChart, Trend aTrend) {
    if (aChart == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (aTrend == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    FormBuilder formBuilder = new FormBuilder(1);
    // The toggle is centred above the chart with half a spacing unit below it, and the chart is
    // added after it in the single column.
    formBuilder.addFixed(new FavoriteToggle(this, aTrend)).setAnchor(Anchor.CENTER).insets.bottom = Spacing.toPixels(0.5);
    formBuilder.addVertical(aChart);
    JPanel formPanel = formBuilder.createPanel();
    if (formPanel == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return formPanel;
    }
  }

  private Build getSelectedEvent(UiContext b1) {
    if (b1 == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return (Build) b1.getValue(ContextKey.MONITORING_SESSION);
  }


  private static ProfileNode getSelectedTrends(DefaultPopup b) {
    if (b == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    JComponent component = b.getComponent();
    // Only a TreeTable selection is read; any other popup component means there are no trends.
    if (!(component instanceof TreeTable)) {
      return null;
    }
    TreeTable eventTable = (TreeTable) component;
    Object singleSelected = eventTable.getSingleSelected();
    if (singleSelected instanceof ProfileNode) {
      ProfileNode anEvent = (ProfileNode) singleSelected;
      return anEvent;
    } else {
      return null;
    }
  }

  @Override
  public JComponent createComponent(UiContext b1) {
    if (b1 == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    JComponent component = createContent((DefaultPopup) b1);
    if (component == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return component;
    }
  }

  public TrendsTab(LogSourceModel aSession, TimelineModel settings) {
    super("Trends");
    if (aSession == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (settings == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    session = aSession;
    trendsSettings = settings;
  }

  final LogSourceModel session;
  private final TimelineModel trendsSettings;
}
