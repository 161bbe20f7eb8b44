/*
 * Defines the main set of shared HelpTopic constants. Each is a page name with a null anchor,
 * created once when the class initialises. Since HelpTopic does not override equals, hints built
 * from these fields match only when they use the same field.
 */
package com.alvero.ui;

/** List of predefined help topics. */
public class HelpTopics {

  /**
   * Example: toKey returns allocations and getUrl ends in allocations.jsp, since there is no
   * anchor to append.
   */
  public static final HelpTopic allocations = new HelpTopic("allocations");

  public static final HelpTopic api = new HelpTopic("api");

  public static final HelpTopic attachAgent = new HelpTopic("attach_agent");

  public static final HelpTopic biggestObjects = new HelpTopic("biggest_objects");

  public static final HelpTopic classHierarchy = new HelpTopic("class_hierarchy");

  public static final HelpTopic classList = new HelpTopic("class_list");

  public static final HelpTopic classTree = new HelpTopic("class_tree");

  public static final HelpTopic commandLineTool = new HelpTopic("command_line_tool");

  public static final HelpTopic compareSnapshots = new HelpTopic("compare_snapshots");

  /**
   * The constructor only rejects a null name, so these strings are stored exactly as written.
   */
  public static final HelpTopic connect = new HelpTopic("connect");

  public static final HelpTopic cpuCalleesListView = new HelpTopic("cpu_callees_list_view");

  public static final HelpTopic cpuCompareSnapshots = new HelpTopic("cpu_compare_snapshots");

  public static final HelpTopic cpuHighLevel = new HelpTopic("cpu_high_level");

  public static final HelpTopic cpuIntro = new HelpTopic("cpu_intro");

  public static final HelpTopic cpuMethodBackTraces = new HelpTopic("cpu_method_back_traces");

  public static final HelpTopic cpuMethodMergedCallees = new HelpTopic("cpu_method_merged_callees");

  /**
   * A topic and a HelpHint key are separate strings: HelpHint pairs this object with its own key
   * to tell hints on one page apart.
   */
  public static final HelpTopic cpuProfiling = new HelpTopic("cpu_profiling");

  public static final HelpTopic cpuStat = new HelpTopic("cpu_stat");

  public static final HelpTopic cpuTelemetry = new HelpTopic("cpu_telemetry");

  public static final HelpTopic cpuUsageEstimation = new HelpTopic("cpu_usage_estimation");

  public static final HelpTopic cpuWhatIf = new HelpTopic("cpu_what_if");

  public static final HelpTopic eventInspections = new HelpTopic("event_inspections");

  public static final HelpTopic exceptionTelemetry = new HelpTopic("exception_telemetry");

  public static final HelpTopic excessiveGc = new HelpTopic("excessive_gc");

  public static final HelpTopic export = new HelpTopic("export");

  public static final HelpTopic filters = new HelpTopic("filters");

  public static final HelpTopic garbageCollection = new HelpTopic("garbage_collection");

  public static final HelpTopic gcRoots = new HelpTopic("gc_roots");

  public static final HelpTopic gcRootsView = new HelpTopic("gc_roots_view");

  public static final HelpTopic generations = new HelpTopic("generations");

  public static final HelpTopic highMemoryUsage = new HelpTopic("high_memory_usage");

  public static final HelpTopic ideIntegration = new HelpTopic("ide_integration");

  /**
   * Same text as BuildToolHelpTopics.index but a separate object, so the two are not equal and
   * HelpHint instances built on them differ.
   */
  public static final HelpTopic index = new HelpTopic("index");

  public static final HelpTopic inspections = new HelpTopic("inspections");

  /**
   * inspections and inspections_mem are two separate pages; the suffix is part of the name, not an
   * anchor, since anchors are only set through '#' or withAnchor.
   */
  public static final HelpTopic inspectionsMem = new HelpTopic("inspections_mem");

  public static final HelpTopic memMethodBackTraces = new HelpTopic("mem_method_back_traces");

  public static final HelpTopic memMethodMergedCallees = new HelpTopic("mem_method_merged_callees");

  public static final HelpTopic memoryActions = new HelpTopic("memory_actions");

  public static final HelpTopic memoryLeaks = new HelpTopic("memory_leaks");

  public static final HelpTopic memoryProfiling = new HelpTopic("memory_profiling");

  public static final HelpTopic memoryTelemetry = new HelpTopic("memory_telemetry");

  public static final HelpTopic memoryViews = new HelpTopic("memory_views");

  public static final HelpTopic mergedPaths = new HelpTopic("merged_paths");

  /**
   * objects_view_alloc and objects_view_explorer below are distinct pages, not anchors within
   * objects_view.
   */
  public static final HelpTopic objectsView = new HelpTopic("objects_view");

  public static final HelpTopic objectsViewAlloc = new HelpTopic("objects_view_alloc");

  public static final HelpTopic objectsViewExplorer = new HelpTopic("objects_view_explorer");

  /**
   * parse(overhead.toKey()) gives a topic with identical text and a null anchor, but it is a new
   * instance and is not equal to this field.
   */
  public static final HelpTopic overhead = new HelpTopic("overhead");

  public static final HelpTopic paths = new HelpTopic("paths");

  public static final HelpTopic perfCharts = new HelpTopic("perf_charts");

  public static final HelpTopic performanceBottlenecks = new HelpTopic("performance_bottlenecks");

  public static final HelpTopic performanceProblems = new HelpTopic("performance_problems");

  public static final HelpTopic periodic = new HelpTopic("periodic");

  public static final HelpTopic primitiveValues = new HelpTopic("primitive_values");

  public static final HelpTopic probes = new HelpTopic("probes");

  /**
   * probes_ui and the probes_ui_ names below are independent topics; nothing groups them by
   * prefix.
   */
  public static final HelpTopic probesUi = new HelpTopic("probes_ui");

  public static final HelpTopic probesUiCallTree = new HelpTopic("probes_ui_call_tree");

  public static final HelpTopic probesUiNavigation = new HelpTopic("probes_ui_navigation");

  public static final HelpTopic probesUiRange = new HelpTopic("probes_ui_range");

  public static final HelpTopic probesUiStacks = new HelpTopic("probes_ui_stacks");

  public static final HelpTopic probesUiTables = new HelpTopic("probes_ui_tables");

  public static final HelpTopic probesUiTimeline = new HelpTopic("probes_ui_timeline");

  public static final HelpTopic quickInfo = new HelpTopic("quick_info");

  public static final HelpTopic registerProbes = new HelpTopic("register_probes");

  public static final HelpTopic runningWithProfiler = new HelpTopic("running_with_profiler");

  /**
   * withAnchor on this field returns a new topic with the same name; the field itself keeps a null
   * anchor.
   */
  public static final HelpTopic samplingSettings = new HelpTopic("sampling_settings");

  public static final HelpTopic shallowSizeView = new HelpTopic("shallow_size_view");

  public static final HelpTopic sizes = new HelpTopic("sizes");

  public static final HelpTopic snapshotDir = new HelpTopic("snapshot_dir");

  /**
   * Long names need no special handling; getUrl concatenates the name as is.
   */
  public static final HelpTopic snapshotOnHighMemoryUsage = new HelpTopic("snapshot_on_high_memory_usage");

  public static final HelpTopic startupOptions = new HelpTopic("startup_options");

  public static final HelpTopic summary = new HelpTopic("summary");

  /**
   * Example: threads.withAnchor("a").toKey() gives threads#a, and parse of that string restores
   * topic threads with anchor a.
   */
  public static final HelpTopic threads = new HelpTopic("threads");

  public static final HelpTopic times = new HelpTopic("times");

  public static final HelpTopic tracingSettings = new HelpTopic("tracing_settings");

  /**
   * Fields in this class are final, so a topic can't be swapped at run time; callers change links
   * by choosing a different field or adding an anchor.
   */
  public static final HelpTopic triggers = new HelpTopic("triggers");
}
