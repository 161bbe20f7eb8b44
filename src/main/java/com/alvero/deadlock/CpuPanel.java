package com.alvero.deadlock;

import com.alvero.api.ControllerImpl;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.ItemRef;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.database.InvocationCountColumn;
import com.alvero.database.MethodTimeColumn;
import com.alvero.report.UsageStatistics;
import com.alvero.ui.Anchor;
import com.alvero.ui.CardPanel;
import com.alvero.ui.CostType;
import com.alvero.ui.Fill;
import com.alvero.ui.Fonts;
import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.Hyperlink;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Orientation;
import com.alvero.ui.Spacing;
import com.alvero.ui.SplitPane;
import com.alvero.ui.SwingUtils;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionGroups;
import com.alvero.n.actions.LabeledActionFactory;
import com.alvero.calltree.CallCountingPanel;
import com.alvero.calltree.CallTreeView2;
import com.alvero.calltree.MethodListPanel;
import com.alvero.chart.series.AxisLayout;
import com.alvero.chart.series.ChartBuilder;
import com.alvero.chart.series.CurveChart;
import com.alvero.chart.series.SeriesStyle;
import com.alvero.chart.series.Series;
import com.alvero.chart.series.TableSeries;
import com.alvero.ui.timeline.DetailCardsPanel;
import com.alvero.obfuscator.timeline.SelectionModel;
import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.export.ExportName;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.n.calltree2.CpuUsagePanel;
import com.alvero.n.calltree2.EventNavigator;
import com.alvero.util.CleanupException;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import static com.alvero.youmonitor.dashboard.ChartColors.SERIES_1;
import static com.alvero.youmonitor.dashboard.ChartColors.SERIES_3;
import static com.alvero.util.Asserts.fail;

/**
 * Root CPU analysis panel.
 *
 * Combines:
 * <ul>
 *   <li>CPU telemetry + thread telemetry (top)</li>
 *   <li>Stack trace + CPU estimate details for the selection (bottom)</li>
 *   <li>In live mode: call tree / method list / call counting views</li>
 * </ul>
 *
 * Structure:
 * <ul>
 *   <li>Root: CpuPanel (JPanel)</li>
 *   <li>Layout: BorderLayout</li>
 *   <li>CenterContent: SplitPane (top and bottom)</li>
 * </ul>
 */
public final class CpuPanel extends JPanel {
    /**
     * Cost type used for CPU analysis.
     */
    private static final CostType PROFILING_KIND = CostType.CPU;

    /**
     * Card identifier for sampling/tracing mode.
     */
    private static final String SAMPLING_PAGE = "sampling_or_tracing";

    /**
     * Card identifier for call counting mode.
     */
    private static final String CALL_COUNTING_PAGE = "call_counting";
    /**
     * Notice components shown in the live views.
     */
    final ArrayList<JComponent> components = new ArrayList<>();
    /**
     * Card container for live call tree (sampling / tracing).
     */
    public final CardPanel liveCards;
    /**
     * Live call tree view.
     */
    final CallTreeView2 callTreeView;
    /**
     * Card container for method list (sampling vs call counting).
     */
    public final CardPanel methodCards;
    /**
     * Live method list (sampling mode).
     */
    final MethodListPanel methodListView;
    /**
     * Call counting view (call counting mode).
     */
    final CallCountingPanel callCountingView;

    /**
     * Creates the full CPU analysis panel.
     *
     * Responsibilities:
     * <ul>
     *   <li>Build CPU telemetry views (chart + thread stats)</li>
     *   <li>Build live call tree and method list (if a controller is available)</li>
     *   <li>Assemble detail panels (stack trace, CPU estimation)</li>
     * </ul>
     *
     * @param session    active profiling session
     * @param ctx        action factory (used for notice rows)
     */
    public CpuPanel(
            SnapshotDatabase session,
            LabeledActionFactory ctx) {
        // The horizontal gap of 5 pixels sits between BorderLayout regions.
        super(new BorderLayout(5, 0));

        // Input validation
        if (session == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        UsageStatistics.tagByOwnClass(this);

        // Controller is null when working with snapshot (non-live mode)
        ControllerImpl controller = session.getController();

        // Shared timeline axis layout
        AxisLayout<SampleBlock> timeline = new AxisLayout<>();

        // Shared selection model
        SelectionModel selection = timeline.getHooks();

        // Escape is bound to the same selection model that the charts and detail cards share.
        EscapeKeyAction.bind(this, selection);

        // Top part: telemetry views side by side
        JPanel telemetryPanel = new JPanel(new GridLayout(1, 2, Spacing.toPixels(1), 0));
        // The border is a quarter unit on top and bottom and one unit on the sides.
        telemetryPanel.setBorder(new EmptyBorder(
                Spacing.toPixels(0.25),
                Spacing.toPixels(1),
                Spacing.toPixels(0.25),
                Spacing.toPixels(1)));

        // CPU telemetry (time series)
        telemetryPanel.add(CpuTelemetry.cpuTelemetry(session, timeline));
        // Thread telemetry
        telemetryPanel.add(threadsView(session, timeline));

        // Main split (top and bottom)
        SplitPane centerSplit = new SplitPane(Orientation.TOP_AND_BOTTOM);
        // The top telemetry area gets 38% of the split.
        centerSplit.setProportion(0.38);
        centerSplit.setFirstComponent(telemetryPanel);
        // The split is added before its second component exists. That component is set only after
        // the detail cards are built below.
        add(centerSplit, BorderLayout.CENTER);

        // Snapshot mode leaves all live fields null. attach() requires them to be non-null, so it
        // applies only to sessions with a controller.
        if (controller == null) {
            liveCards = null;
            callTreeView = null;
            methodCards = null;
            methodListView = null;
            callCountingView = null;
        } else {
            // The action factory is needed only here, in live mode, to build the notice rows.
            if (ctx == null) {
                fail();
            }

            // Shared popup actions
            ActionGroup popupActions = ActionGroups.minimalisticPopupGroup();

            // CPU time metric
            MethodTimeColumn cpuCost = new MethodTimeColumn(session.requireConfig());
            // Method invocation count metric
            ProfileMetric invocations = new InvocationCountColumn(session.requireConfig());

            // Live call tree
            callTreeView = new CallTreeView2(
                    session,
                    true,
                    new ProfileMetric[]{
                            cpuCost,
                            invocations
                    },
                    null,
                    "live-call-tree",
                    new ExportName("Live call tree"),
                    popupActions,
                    CallTreeView2.CALL_TREE,
                    "Results will appear automatically if CPU profiling is started",
                    false,
                    PROFILING_KIND);

            // Sampling / tracing view
            JComponent callTreeNotice = createBasicNotice(ctx);

            JPanel callTreePane = new JPanel(new GridBagLayout());

            // The notice takes row 0 with no vertical weight, and the call tree in row 1 takes the
            // remaining height.
            callTreePane.add(callTreeNotice, new LayoutConstraints(
                    0, 0, 1, 1,
                    1, 0,
                    Anchor.WEST,
                    Fill.HORIZONTAL));

            callTreePane.add(callTreeView, new LayoutConstraints(
                    0, 1, 1, 1,
                    1, 1,
                    Anchor.CENTER,
                    Fill.BOTH));

            liveCards = new CardPanel();

            // liveCards and methodCards use the same two card keys.
            liveCards.addCard2(SAMPLING_PAGE, callTreePane);
            // In this deck, the call counting card is only a text message. The actual call
            // counting view lives in methodCards.
            liveCards.addCard2(CALL_COUNTING_PAGE, SwingUtils.createPanel(
                    "Call tree is available in CPU sampling or CPU tracing only.\n" +
                            "Call counting results can be found in the Method list."));

            // Both notices are collected in components and start hidden.
            components.add(callTreeNotice);

            // The sampling page is shown first in both card decks.
            liveCards.showInstantly(SAMPLING_PAGE);

            // Live method list (sampling mode)
            JComponent methodListNotice = createBasicNotice(ctx);

            // The method list notice is passed in as the list's own header, instead of being laid
            // out in a GridBag pane as the call tree notice is.
            methodListView = new LiveMethodList(
                    this,
                    session,
                    PROFILING_KIND,
                    new ProfileMetric[]{
                            cpuCost,
                            cpuCost.createOwnTimeColumn(),
                            invocations
                    },
                    null,
                    "live-method-list",
                    new ExportName("Live method list"),
                    popupActions,
                    CallTreeView2.CALL_TREE,
                    "Results will appear automatically if CPU profiling is started",
                    false,
                    methodListNotice);

            components.add(methodListNotice);

            // Method list vs call counting cards
            methodCards = new CardPanel();
            // The sampling key maps to the method list here and to the call tree pane in
            // liveCards.
            methodCards.addCard2(SAMPLING_PAGE, methodListView);

            // Call counting view
            callCountingView = new CallCountingPanel(
                    session,
                    "call-counting",
                    new ExportName("Call counting"),
                    popupActions,
                    "Results will appear automatically if call counting is started");

            methodCards.addCard2(CALL_COUNTING_PAGE, callCountingView);
            // Starts on the same page as liveCards.
            methodCards.showInstantly(SAMPLING_PAGE);

        }

        // Bottom: stack trace + CPU estimation for the selection
        DetailCardsPanel detailCards = new DetailCardsPanel(selection);

        // The stack trace and CPU estimate are built in both modes and follow the shared
        // selection.
        StackTracePanel stackTrace = new StackTracePanel(session, selection);
        detailCards.setStackTrace(stackTrace);

        detailCards.setCpuEstimation(CpuUsagePanel.createForPlotter(session, selection));

        JComponent detailPanel = detailCards.getCards();

        centerSplit.setSecondComponent(detailPanel);

        ContextRegistry.addHint(
                this,
                new HelpHint(
                        HelpTopics.cpuIntro,
                        "CPU profiling"
                ));
    }

    /**
     * Builds thread telemetry view (chart + summary).
     *
     * Hierarchy:
     * <ul>
     *   <li>Root: SplitPanel</li>
     *   <li>CurveChart (thread counts over time)</li>
     *   <li>TelemetryForm (current and aggregated values)</li>
     * </ul>
     *
     * @param session  profiling session
     * @param timeline shared timeline axis
     * @return composite view
     */
    private SplitPanel threadsView(
            SnapshotDatabase session,
            AxisLayout<SampleBlock> timeline) {
        if (session == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        if (timeline == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");

        CurveChart<SampleBlock> threadCount = ChartBuilder.forSession(session)
                .setState(timeline)
                .setTimeMode(TimeUnit2.ABSOLUTE)
                .setFormatterName("Threads")
                .build();

        threadCount.setCurves(threadSeries(session));

        // Link opening the thread life cycle events
        Hyperlink lifeCycleEventsLink = new Hyperlink("detail", "View thread life cycle events", event -> {
            // The "Thread" event table may be absent. In that case the link handler throws
            // CleanupException with a user-facing message.
            EventTable table = session.getTableByName("Thread");

            if (table == null) {
                CleanupException cle = new CleanupException("This information is not available");
                throw cle;
            }

            EventNavigator.showEvent(ItemRef.of(table));
        });

        lifeCycleEventsLink.setFont(Fonts.getItalicFont());

        TelemetryForm<SampleBlock> telemetryForm = new TelemetryForm<>(timeline, "Threads", lifeCycleEventsLink);
        // Columns 5 and 6 must match the "All threads" and "Daemon threads" series in
        // threadSeries.
        telemetryForm.addValueRow("All live:", session,
                (i) -> Formats.formatValue(session.getTelemetryValue(i, 5)));

        telemetryForm.addValueRow("Daemons:", session,
                (i) -> Formats.formatValue(session.getTelemetryValue(i, 6)));

        // Peak and total started are read through suppliers from call counts 3 and 4, not per
        // sample index.
        telemetryForm.addSupplierRow("Peak:", session,
                () -> Formats.formatValue(session.getCallCount(3)));

        telemetryForm.addSupplierRow("Total started:", session,
                () -> Formats.formatValue(session.getCallCount(4)));

        telemetryForm.layoutRows();

        SplitPanel panel = new SplitPanel(threadCount, telemetryForm);
        if (panel == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return panel;
    }

    /**
     * Attaches profiling controller to panel.
     *
     * Responsibilities:
     * <ul>
     *   <li>Validate live session state</li>
     *   <li>Create CpuModeController</li>
     * </ul>
     */
    public void attach(SnapshotDatabase session, JComponent ra) {
        // Input validation
        if (session == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (ra == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        // Controller is required for live mode
        ControllerImpl controller = session.getController();

        // Internal invariant checks
        if (controller == null) {
            // attach is valid only for a live session whose panel was built with a controller.
            fail();
        }

        // In live mode, all live views must be initialized
        if (liveCards == null)
            fail();
        if (callTreeView == null)
            fail();
        if (methodCards == null)
            fail();
        if (methodListView == null)
            fail();

        // The controller object is created for its effect and no reference is kept here.
        new CpuModeController(
                this,
                session,
                ra,
                ra,
                controller,
                session);
    }

    /**
     * Creates the notice row shown in live views.
     *
     * @param ctx action factory
     * @return notice component, initially hidden
     */
    private static JComponent createBasicNotice(LabeledActionFactory ctx) {
        if (ctx == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        JComponent comp = ctx.createLabeledRow(
                "This live view provides only basic information."
                        + " To perform comprehensive analysis, capture snapshot:");

        comp.setVisible(false); // Hidden initially

        return comp;
    }

    /**
     * Creates thread-related chart series for telemetry view.
     *
     * Metrics: daemon threads, all threads.
     *
     * @param session source telemetry session
     * @return ordered list of chart series (daemon first, then all)
     */
    public static List<? extends Series<SampleBlock>> threadSeries(SnapshotDatabase session) {
        if (session == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        // Daemon threads use column 6 and come first; all threads use column 5 and come second.
        // These are the same columns as the form rows.
        ArrayList<Series<SampleBlock>> series = new ArrayList<>();

        // Daemon threads — additive line
        series.add(new TableSeries(
                session, SeriesStyle.ADDITIVE_LINE,
                SERIES_1,
                "Daemon threads", 6, 1));

        // All threads — dominating line
        series.add(new TableSeries(
                session, SeriesStyle.DOMINATING_LINE,
                SERIES_3,
                "All threads", 5, 1));

        return series;
    }
}
