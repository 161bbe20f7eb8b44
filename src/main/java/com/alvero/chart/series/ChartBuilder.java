/*
 * Assembles a CurveChart from a record source: pick a preset (forRecords for any source,
 * forSession for a SnapshotDatabase), adjust it through the chained setters, then call build().
 * The setters only store values. Nothing reaches a chart until build() runs the factory and then
 * applies toolbar, zoom, renderers, painters, popup menu, mouse handling, scaling, title, scroll
 * bar, header and footer, in that order. The header, footer, menu and renderer factories each
 * receive the chart just built, so they can read its selection, time scale and config.
 */
package com.alvero.chart.series;

import com.alvero.actions.ExportAction;
import com.alvero.snapshot.RecordSource;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.GlobalClickTracker;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.actions.ActionUtils;
import com.alvero.deadlock.ClearSelectionAction;
import com.alvero.deadlock.GraphUtils;
import com.alvero.deadlock.RadioOptionAction;
import com.alvero.obfuscator.timeline.ClockMode;
import com.alvero.obfuscator.timeline.SelectionModel;
import com.alvero.obfuscator.timeline.TimeScale;
import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.ui.timeline.RadioOptionModel;
import com.alvero.ui.chart.series.ui.CopyValuesAction;
import com.alvero.ui.chart.series.ui.NearestEventAction;
import com.alvero.ui.chart.series.ui.SeriesLegend;
import com.alvero.chart.painters.CursorLinePainter;
import com.alvero.chart.painters.GraphPainter;
import com.alvero.chart.painters.SelectionPainter;
import com.alvero.chart.painters.GridPainter;
import com.alvero.chart.painters.HighlightPainter;
import com.alvero.chart.painters.MarkerPainter;
import com.alvero.chart.painters.OpaqueBackgroundPainter;
import com.alvero.chart.painters.SamplePointPainter;
import com.alvero.chart.painters.TriggerLinePainter;
import com.alvero.ui.chart.series.renderers.RecordRenderer;
import com.alvero.ui.chart.series.renderers.TooltipRenderer;
import com.alvero.ui.chart.series.renderers.ValueLabelRenderer;
import com.alvero.n.binding.UiContext;
import com.alvero.export.ExportName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.Painter;
import javax.swing.SwingConstants;

public final class ChartBuilder<RecordType> {
  /**
   * One shared instance of each painter: every builder's painter list refers to these same
   * objects, and list position decides drawing order, with the background first.
   */
  private static final OpaqueBackgroundPainter backgroundPainter = new OpaqueBackgroundPainter<>();
  private static final MarkerPainter markerPainter = new MarkerPainter<>();
  /**
   * Also the marker that addPainter looks up to replace or remove the grid slot.
   */
  public static final GridPainter gridPainter = new GridPainter<>();
  private static final GraphPainter graphPainter = new GraphPainter<>();
  private static final SamplePointPainter samplePointPainter = new SamplePointPainter<>();
  private static final HighlightPainter highlightPainter = new HighlightPainter<>();
  private static final CursorLinePainter cursorLinePainter = new CursorLinePainter<>();
  private static final SelectionPainter selectionPainter = new SelectionPainter<>();

  /**
   * Read by the default factory, by createRecordPanel and by DataPanel, which reaches it through
   * the builder.
   */
  final RecordSource<RecordType> records;
  private boolean withToolbar = true;
  /**
   * Zero or negative means no zoom; build() calls setStep only when this is above zero.
   */
  private long zoomLevel = -1L;
  private String title;
  private ExportName formatter;
  private ComponentFactory<JComponent, RecordType> headerFactory;
  /**
   * Optional; when null, the default factory makes a fresh AxisLayout on each build.
   */
  private AxisLayout<RecordType> state;
  /**
   * When true, build() fits the scale to the records' timeline; when false, the chart is set
   * inactive.
   */
  private boolean fitToWidth = true;
  private List<? extends ComponentFactory<RecordRenderer<RecordType>, RecordType>> extensions;
  /**
   * setPainters clears this list and copies entries into it, so later changes to the caller's list
   * do not reach it.
   */
  private final ArrayList<Painter<GraphCanvas<RecordType>>> painters = new ArrayList();
  private Supplier<CurveChart<RecordType>> factory;
  private ComponentFactory<ActionGroup, RecordType> menuFactory;
  private boolean withSelection = true;
  private boolean withMouseFocus = true;
  private boolean withScrollBar = true;
  private TimeUnit2 timeMode = TimeUnit2.ABSOLUTE;
  private ComponentFactory<JComponent, RecordType> footerFactory;

  /**
   * Generic preset: eight painters in drawing order (background, markers, grid, graph, sample
   * points, highlight, cursor line, selection), one value-label renderer, the plain configuration
   * menu, a record panel as header and a time ruler as footer; no title is set.
   */
  @NotNull
  public static <T> ChartBuilder<T> forRecords(@NotNull RecordSource<T> records) {
    ChartBuilder<T> builder = new ChartBuilder<>(records);
    ArrayList<Painter<GraphCanvas<T>>> painters = new ArrayList<>();
    painters.add(backgroundPainter);
    painters.add(markerPainter);
    painters.add(gridPainter);
    painters.add(graphPainter);
    painters.add(samplePointPainter);
    painters.add(highlightPainter);
    painters.add(cursorLinePainter);
    painters.add(selectionPainter);
    builder.setPainters(painters);
    ArrayList<ComponentFactory<RecordRenderer<T>, T>> extensions = new ArrayList<>(1);
    // A new ValueLabelRenderer is made for each chart, because build() calls create once per
    // chart.
    extensions.add(new ComponentFactory<RecordRenderer<T>, T>() {
      @NotNull
      @Override
      public RecordRenderer<T> create(CurveChart<T> model) {
        return new ValueLabelRenderer<>();
      }
    });
    builder.setExtensions(extensions);

    // actions
    builder.setMenuFactory(builder::buildConfigMenu);

    // recordPanel
    builder.setHeaderFactory(builder::createRecordPanel);
    // build() installs the time ruler through setScrollComponent and the record panel through
    // setPlotComponent.
    builder.setFooterFactory(builder::createTimeRuler);

    return builder;
  }

  /**
   * Session preset: the same painter order plus a trigger-line painter, value-label and tooltip
   * renderers, the session's no-telemetry message as title, and a popup menu extended with
   * selection, export, event, scale and clock-format actions.
   */
  @NotNull
  public static ChartBuilder<SampleBlock> forSession(@NotNull SnapshotDatabase session) {
    ChartBuilder<SampleBlock> builder = new ChartBuilder<>(session);
    {
      List<Painter<GraphCanvas<SampleBlock>>> painters = new ArrayList<>();
      painters.add(backgroundPainter);
      painters.add(markerPainter);
      painters.add(gridPainter);
      painters.add(graphPainter);
      // Session charts insert the trigger line painter after the graph painter and before sample
      // points.
      painters.add(new TriggerLinePainter(session));
      painters.add(samplePointPainter);
      painters.add(highlightPainter);
      painters.add(cursorLinePainter);
      painters.add(selectionPainter);
      builder.setPainters(painters);
    }

    {
      List<ComponentFactory<RecordRenderer<SampleBlock>, SampleBlock>> extensions = new ArrayList<>(2);
      extensions.add(new ComponentFactory<RecordRenderer<SampleBlock>, SampleBlock>() {
        @NotNull
        @Override
        public RecordRenderer<SampleBlock> create(CurveChart<SampleBlock> model) {
          return new ValueLabelRenderer<>();
        }
      });
      // Each build creates a TooltipRenderer bound to this session.
      extensions.add(new ComponentFactory<RecordRenderer<SampleBlock>, SampleBlock>() {
        @NotNull
        @Override
        public RecordRenderer<SampleBlock> create(CurveChart<SampleBlock> model) {
          return new TooltipRenderer(session);
        }
      });
      builder.setExtensions(extensions);
    }

    // build() passes this title to the chart as it is, including null.
    builder.setTitle(session.getNoTelemetryMessage());

    // actions
    {
      builder.setMenuFactory(new ComponentFactory<ActionGroup, SampleBlock>() {
        @Override
        @NotNull
        public ActionGroup create(CurveChart<SampleBlock> model) {
          // Starts from the shared configuration menu and passes it to a new ActionGroup; the
          // session items below are added to that new group.
          ActionGroup menu = builder.buildConfigMenu(model);
          menu = new ActionGroup(menu);

          // Clear Selection is bound to this chart's own selection model.
          SelectionModel selectionModel = model.getSelection();
          menu.addAction(new ClearSelectionAction(selectionModel));
          menu.addAction(ActionUtils.createAction(ExportAction.class));
          menu.putNameValue("Select in Events");
          menu.addAction(new NearestEventAction(session, model));

          // panel mode
          menu.putNameValue("Scale Graphs to");
          // Adds one radio option for each entry in TimeScale.ALL_SCALES, each bound to the
          // session.
          for (TimeScale scale : TimeScale.ALL_SCALES) {
            menu.addAction(new RadioOptionModel(session, scale));
          }

          // time format
          menu.putNameValue("Show Time as");
          // Two radio options switch the session's clock mode between uptime and clock time.
          menu.addAction(new RadioOptionAction(session, ClockMode.UPTIME, "Uptime"));
          menu.addAction(new RadioOptionAction(session, ClockMode.CLOCK_TIME, "Clock"));
          return menu;
        }
      });
    }

    builder.setHeaderFactory(builder::createRecordPanel);
    builder.setFooterFactory(builder::createTimeRuler);
    return builder;
  }

  /**
   * Installs the default factory. The lambda reads state and timeMode when build() calls it, not
   * now, so setState and setTimeMode calls made later still apply.
   */
  public ChartBuilder(@NotNull RecordSource<RecordType> records) {
    this.records = records;

    setFactory(() -> {
      // With no preset state, every chart gets its own new AxisLayout; with one, every chart built
      // by this builder shares it.
      AxisLayout<RecordType> state = this.state != null? this.state : new AxisLayout<>();
      return new CurveChart<>(records, state, timeMode);
    });
  }

  /**
   * Menu used by both presets: a "Configure Graphs" popup submenu holding this chart's series
   * legend, then a separator, then the copy-values action.
   */
  @NotNull
  private ActionGroup<UiContext> buildConfigMenu(@NotNull CurveChart<RecordType> model) {
    SeriesLegend graphConfig = new SeriesLegend(model);
    ActionGroup graphActions = new ActionGroup<UiContext>(Collections.singletonList(graphConfig));
    graphActions.setNameAndMnemonic("Configure Graphs");
    graphActions.setPopup(true);

    ActionGroup<UiContext> menu = new ActionGroup<UiContext>(
        Arrays.<ActionItem<? super UiContext>>asList(
            graphActions,
            ActionGroup.SEPARATOR,
            new CopyValuesAction(model)
        )
    );

    return menu;
  }

  /**
   * Header panel: a DataPanel on the chart's time scale; its formatter comes from this builder's
   * records and its range from the chart's selection.
   */
  @NotNull
  private JComponent createRecordPanel(@NotNull CurveChart<RecordType> component) {
    DataPanel panel = new DataPanel(this, component.getTimeScale());

    panel.setFormatter(GraphUtils.createFormatter(records, panel));
    panel.setRange(component.getSelection());
    return panel;
  }

  /**
   * Treats the grid slot as replaceable. A null painter removes the grid painter; a non-null one
   * takes the grid's position and so draws where the grid did. Example: in the default list the
   * grid is at index 2, so addPainter(p) puts p at index 2, and a second call appends at the end
   * because the grid is gone. A later setPainters call discards these changes.
   */
  @NotNull
  public final ChartBuilder<RecordType> addPainter(@Nullable Painter<GraphCanvas<RecordType>> painter) {
    if (painter == null) {
      painters.remove(gridPainter);
    }
    else {
      int insertionIndex = painters.indexOf(gridPainter);
      if (insertionIndex != -1) {
        painters.set(insertionIndex, painter);
      }
      else {
        painters.add(painter);
      }
    }
    return this;
  }

  /**
   * Footer: a TickRuler built on the chart's axis config.
   */
  @NotNull
  private JComponent createTimeRuler(@NotNull CurveChart<RecordType> component) {
    TickRuler ruler = new TickRuler(component.getConfig(), component);
    return ruler;
  }

  @NotNull
  public final ChartBuilder<RecordType> setWithToolbar(boolean value) {
    withToolbar = value;
    return this;
  }

  /**
   * Only values above zero take effect; build() applies them as the config step.
   */
  @NotNull
  public final ChartBuilder<RecordType> setZoomLevel(long level) {
    zoomLevel = level;
    return this;
  }

  @NotNull
  public final ChartBuilder<RecordType> setTitle(@Nullable String title) {
    this.title = title;
    return this;
  }

  @NotNull
  public final ChartBuilder<RecordType> setFormatter(@Nullable ExportName formatter) {
    this.formatter = formatter;
    return this;
  }

  /**
   * Null clears the formatter; any other name becomes ExportName.chartId(name).
   */
  @NotNull
  public final ChartBuilder<RecordType> setFormatterName(@Nullable String formatterName) {
    return setFormatter(formatterName != null? ExportName.chartId(formatterName) : null);
  }

  @NotNull
  public final ChartBuilder<RecordType> setHeaderFactory(@Nullable ComponentFactory<JComponent, RecordType> headerFactory) {
    this.headerFactory = headerFactory;
    return this;
  }

  @NotNull
  public final ChartBuilder<RecordType> setState(@Nullable AxisLayout<RecordType> state) {
    this.state = state;
    return this;
  }

  @NotNull
  public final ChartBuilder<RecordType> setExtensions(@Nullable List<? extends ComponentFactory<RecordRenderer<RecordType>, RecordType>> extensions) {
    this.extensions = extensions;
    return this;
  }

  /**
   * Replaces rather than appends: clearing first drops any painter added earlier by addPainter.
   */
  @NotNull
  public final ChartBuilder<RecordType> setPainters(@NotNull List<? extends Painter<GraphCanvas<RecordType>>> painters) {
    this.painters.clear();
    this.painters.addAll(painters);
    return this;
  }

  /**
   * A replacement supplier drops the default one, so build() ignores state and time mode unless
   * the new supplier applies them itself.
   */
  @NotNull
  public final ChartBuilder<RecordType> setFactory(@NotNull Supplier<CurveChart<RecordType>> factory) {
    this.factory = factory;
    return this;
  }

  @NotNull
  public final ChartBuilder<RecordType> setMenuFactory(@Nullable ComponentFactory<ActionGroup, RecordType> menuFactory) {
    this.menuFactory = menuFactory;
    return this;
  }

  @NotNull
  public final ChartBuilder<RecordType> setWithSelection(boolean value) {
    this.withSelection = value;
    return this;
  }

  @NotNull
  public final ChartBuilder<RecordType> setWithMouseFocus(boolean value) {
    this.withMouseFocus = value;
    return this;
  }

  @NotNull
  public final ChartBuilder<RecordType> setWithScrollBar(boolean value) {
    this.withScrollBar = value;
    return this;
  }

  @NotNull
  public final ChartBuilder<RecordType> setFitToWidth(boolean value) {
    this.fitToWidth = value;
    return this;
  }

  @NotNull
  public final ChartBuilder<RecordType> setTimeMode(@NotNull TimeUnit2 mode) {
    this.timeMode = mode;
    return this;
  }

  @NotNull
  public final ChartBuilder<RecordType> setFooterFactory(@Nullable ComponentFactory<JComponent, RecordType> footerFactory) {
    this.footerFactory = footerFactory;
    return this;
  }

  /**
   * Each call makes a new chart with its own renderers, menu, mouse handlers, header and footer,
   * and passes it this builder's painter list.
   */
  @NotNull
  public final CurveChart<RecordType> build() {
    CurveChart<RecordType> graphComponent = factory.get();
    if (withToolbar) {
      // The toolbar floats over the chart. OverlayLayout must be created before setLayout, because
      // its constructor captures the chart's current layout to delegate to.
      ActionPanel header = new ActionPanel(graphComponent);
      graphComponent.setLayout(new OverlayLayout(graphComponent, header));
      graphComponent.add(header, graphComponent.getComponentCount(), 0);
    }
    // The -1 default, or any level that is not positive, leaves the config step untouched.
    if (zoomLevel > 0L) {
      graphComponent.getConfig().setStep(zoomLevel);
    }
    if (this.extensions != null) {
      List<RecordRenderer<RecordType>> renderers = new ArrayList<>(this.extensions.size());
      // Renderers are created in extension order, each from the chart being built.
      extensions.forEach((It) -> renderers.add(It.create(graphComponent)));
      graphComponent.setAnnotators(renderers);
    }
    graphComponent.setPainters(painters);

    if (menuFactory != null) {
      graphComponent.setPopupMenu(menuFactory.create(graphComponent));
    }

    if (withSelection) {
      // Selection dragging goes through a GlobalClickTracker attached to the viewport, which
      // forwards mouse events to ScrollDragHandler.handleMouse.
      ScrollDragHandler mouseTracker = new ScrollDragHandler(graphComponent);
      GlobalClickTracker clickTracker = new GlobalClickTracker();
      clickTracker.setClickHandler(mouseTracker::handleMouse);
      clickTracker.attach(graphComponent.getViewport());
    }

    if (withMouseFocus) {
      GraphCanvas canvas = graphComponent.getPlotArea();
      FocusOnClickListener selectionUpdater = new FocusOnClickListener(this, canvas);
      graphComponent.getPlotArea().addMouseListener(selectionUpdater);
    }

    // Set from fitToWidth first; when fitting, the scale spec is taken from the records' timeline
    // before the chart is activated.
    graphComponent.setActive(fitToWidth);
    if (fitToWidth) {
      graphComponent.setScaleSpec(records.getTimeline());
      graphComponent.setActive(true);
    }

    if (formatter != null) {
      graphComponent.setExportName(formatter);
    }
    // The title is set even when null, whereas the formatter above is applied only when present.
    graphComponent.setTitle(title);

    if (withScrollBar) {
      JScrollBar hScrollBar = new JScrollBar(SwingConstants.HORIZONTAL);
      // Each arrow step moves the scroll bar by 10 units.
      hScrollBar.setUnitIncrement(10);
      graphComponent.setScrollBar(hScrollBar);
    }

    if (headerFactory != null) {
      // The header and footer factories run last, after painters, selection handling, scale spec
      // and scroll bar are already on the chart.
      graphComponent.setPlotComponent(headerFactory.create(graphComponent));
    }

    if (footerFactory != null) {
      graphComponent.setScrollComponent(footerFactory.create(graphComponent));
    }

    return graphComponent;
  }
}
