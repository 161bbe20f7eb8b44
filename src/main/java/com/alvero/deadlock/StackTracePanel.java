/*
 * Panel showing the thread stack traces recorded at the timeline's primary selected point. A
 * toolbar holds a clear-selection button, a thread state selector, an idle-threads checkbox, an
 * apply-filters checkbox tied to a preference, and a summary label. Checkbox changes and global
 * filter changes call refresh(true). refresh looks for the sample block whose time equals the
 * selected time, then filters and sorts that block's thread nodes and builds a tree with
 * StackTraceView. When there is nothing to show, it puts a message in the view instead.
 */
package com.alvero.deadlock;


import com.alvero.util.collections.IntLongMap;
import com.alvero.snapshot.BlockIterator;
import com.alvero.snapshot.CallNode;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.settings.BooleanPreference;
import com.alvero.ui.Anchor;
import com.alvero.ui.CellKind;
import com.alvero.ui.Fill;
import com.alvero.ui.FilterListener;
import com.alvero.ui.FilterManager;
import com.alvero.ui.Fonts;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SystemThreadFilter;
import com.alvero.ui.ThreadStateFilterPanel;
import com.alvero.n.actions.ToolbarButton;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.obfuscator.timeline.SelectionListener;
import com.alvero.obfuscator.timeline.SelectionModel;
import com.alvero.obfuscator.timeline.TimePoint;
import com.alvero.ui.timeline.StackNode;
import com.alvero.ui.timeline.StackTraceView;
import com.alvero.ui.timeline.ThreadNode2;
import com.alvero.ui.laf.ColoredBorder;
import com.alvero.ui.laf.LafTheme;
import com.alvero.treetable.TreeTable;
import com.alvero.util.Asserts;
import com.alvero.util.MutableLong;
import com.alvero.util.RingBuffer;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

import org.jetbrains.annotations.NotNull;

public final class StackTracePanel extends JPanel {
  final SnapshotDatabase snapshot;

  private final SelectionModel selection;
  private final ThreadStateFilterPanel threadSelector;

  private final JCheckBox idleThreadsBox;
  private final JCheckBox applyFiltersBox = SwingUtil.checkBox("_Apply filters");
  private final FilterListener refreshListener;
  private final RichLabel summaryLabel = new RichLabel(CellKind.COMPONENT);

  private final StackTraceImpl tracePanel;
  /**
   * Starts true so the first refresh while showing builds the view; a forced request made while
   * hidden is remembered here for the next refresh call.
   */
  private boolean needsRefresh = true;
  /**
   * Tree built by the previous refresh, kept so copyStateFrom can be called between it and the
   * next tree.
   */
  private TreeTable<StackNode> lastRendered;

  public StackTracePanel(@NotNull SnapshotDatabase snapshot,
                         @NotNull SelectionModel selection) {
    super(new BorderLayout());
    this.snapshot = snapshot;
    this.selection = selection;
    selection.addListener(createRepainter());
    new RefreshOnShowListener(this, this);

    // Held in a field so removeNotify unregisters the same instance that addNotify registered.
    refreshListener = () -> refresh(true);

    idleThreadsBox = SwingUtil.checkBox("_Idle threads");
    threadSelector = new RefreshingThreadFilter(this, snapshot);

    summaryLabel.setFont(Fonts.getItalicFont());

    add(createToolbar(), BorderLayout.NORTH);

    tracePanel = new StackTraceImpl(snapshot);
    add(tracePanel, BorderLayout.CENTER);

    ContextRegistry.addHint(this, ThreadsPanel.PROFILING_ITEM);
  }

  private SelectionListener createRepainter() {
    return new TabSelectionListener(this);
  }

  @Override
  public void addNotify() {
    super.addNotify();
    // Registered only while the panel is attached; removeNotify undoes it so the global
    // FilterManager stops calling a detached panel.
    FilterManager.getInstance().addListener(refreshListener);
  }

  @Override
  public void removeNotify() {
    FilterManager.getInstance().removeListener(refreshListener);
    super.removeNotify();
  }

  /**
   * Looks for a block whose time equals timestamp exactly, with no nearest match, and returns its
   * ring-buffer index; refresh reports -1 as no stack trace at that time.
   */
  private int indexOfTimestamp(long timestamp) {
    RingBuffer<SampleBlock> blocks = snapshot.telemetry;
    BlockIterator it = snapshot.getRowIterator(-1);
    while (it.isActive()) {
      int index = it.getLevel();
      SampleBlock block = blocks.get(index);
      if (block.getTime() == timestamp) {
        return index;
      }
    }
    return -1;
  }

  void refresh(boolean force) {
    // Force requests accumulate: refresh(true) while hidden leaves the flag set, so a later
    // refresh(false) once showing still rebuilds.
    needsRefresh |= force;
    if (!isShowing() || !needsRefresh) {
      return;
    }
    // Cleared before the work so each request builds once, even when it ends in a message.
    needsRefresh = false;

    if (!ChartPainter.hasFlaggedEntries(snapshot)) {
      // The wording depends on whether the snapshot has a controller.
      showMessage(snapshot.getController() != null ?
                  "Stack traces have not been yet recorded" :
                  "This snapshot does not contain stack traces", 0, 0);
      return;
    }

    TimePoint primary = selection.getPrimary();
    if (primary == null) {
      showMessage("To get stack traces, click on the graph above", 0, 0);
      return;
    }
    long time = primary.time;
    int recordIndex = indexOfTimestamp(time);
    if (recordIndex == -1) {
      showMessage("There is no stack trace at " + Formats.formatDuration(time), 0, 0);
      return;
    }

    SampleBlock sampleBlock = snapshot.telemetry.get(recordIndex);
    if (!sampleBlock.enabled) {
      showMessage("Stack telemetry was disabled at this point", 0, 0);
      return;
    }

    if (sampleBlock.nodes.length == 0) {
      showMessage("Stack traces are not available at this point (agent had not fully loaded or JVM was shutting down)", 0, 0);
      return;
    }

    SystemThreadFilter filter = threadSelector.createSelection();

    ArrayList<CallNode> filteredNodes = new ArrayList<>();

    // Idle filtering applies only when the Idle threads box is cleared; createToolbar starts it
    // checked.
    boolean skipNonRunning = !idleThreadsBox.isSelected();
    IntLongMap lastSelectedTimes = new IntLongMap();
    if (skipNonRunning) {
      // For recordIndex 0 the previous index is -1, so no previous times are collected.
      int prevIndex = recordIndex - 1;
      SampleBlock prevBlock = prevIndex != -1 ? snapshot.telemetry.get(prevIndex) : null;
      if (prevBlock != null) {
        for (CallNode prevNode : prevBlock.nodes) {
          // Maps each thread id (held in methodId) to that thread's time in the previous record.
          lastSelectedTimes.put(prevNode.methodId, prevNode.time);
        }
      }
    }

    for (CallNode node : sampleBlock.nodes) {
      int threadId = node.methodId;
      // a thread whose time did not change since the previous record is treated as idle
      if (skipNonRunning && (node.time - lastSelectedTimes.get(threadId)) == 0) {
        // Example: a time of 500 in both the previous and the current record gives a difference of
        // 0, so the thread is dropped.
        continue;
      }
      // Threads whose state the toolbar's thread selector excludes are dropped as well.
      if (!filter.matchesState(threadId)) {
        continue;
      }
      filteredNodes.add(node);
    }

    if (filteredNodes.isEmpty()) {
      // With a non-empty block the summary then reads, for example, 0 threads out of 12.
      showMessage("The selected thread was not running at this point", 0, sampleBlock.nodes.length);
      return;
    }
    filteredNodes.sort(new ThreadNameComparator(this));

    // Shown threads are counted against every node in the block, for example 3 threads out of 12.
    updateSummary(filteredNodes.size(), sampleBlock.nodes.length);
    JComponent treeView = buildThreadTree(recordIndex, filteredNodes);
    tracePanel.setView(treeView);
    tracePanel.setFilter(primary);
    tracePanel.setScrollPaneVisible(true);
  }

  /**
   * Message views hide the scroll pane but still update the summary; a total of 0 leaves the
   * summary empty.
   */
  private void showMessage(@NotNull String message, int numThreads, int totalThreads) {
    tracePanel.setView(SwingUtils.createPanel(message));
    tracePanel.setScrollPaneVisible(false);
    updateSummary(numThreads, totalThreads);
  }

  @NotNull
  private JPanel createToolbar() {
    JPanel toolbar = new JPanel(new GridBagLayout());
    toolbar.setBorder(
            new CompoundBorder(new ColoredBorder(LafTheme.BORDER, 0,0,1,0),
                               BorderFactory.createEmptyBorder(Spacing.toPixels(0.5), Spacing.toPixels(0.5), Spacing.toPixels(0.5), Spacing.toPixels(1))
                               ));

    toolbar.add(new ToolbarButton(new ClearSelectionAction(selection)),
              new LayoutConstraints(0, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE));
    toolbar.add(threadSelector, new LayoutConstraints(1, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(0, Spacing.toPixels(0.5), 0, 0)));

    // Starts checked, so idle threads are shown until the box is cleared.
    idleThreadsBox.setSelected(true);
    idleThreadsBox.addActionListener(e -> refresh(true));
    toolbar.add(idleThreadsBox, new LayoutConstraints(2, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(0, Spacing.toPixels(2), 0, 0)));

    BooleanPreference applyFiltersOption =
            new BooleanPreference("telemetry.stack_trace.apply_filters", false);
    applyFiltersOption.bindCheckBox(applyFiltersBox, enabled -> refresh(true));
    toolbar.add(applyFiltersBox, new LayoutConstraints(3, 0, 1, 1, 0, 0, Anchor.EAST, Fill.NONE, new Insets(0, Spacing.toPixels(2), 0, 0)));

    // Column 5 is an empty label with weightx 1 that absorbs spare width, pushing the summary in
    // column 6 to the right edge.
    toolbar.add(new JLabel(), new LayoutConstraints(5, 0, 1, 1, 1, 0, Anchor.CENTER, Fill.NONE));
    toolbar.add(summaryLabel, new LayoutConstraints(6, 0, 1, 1, 0, 0, Anchor.CENTER, Fill.NONE));
    return toolbar;
  }

  private int previousIndex(int index) {
    return snapshot.getCount() < index ? index - 1 : -1;
  }

  /**
   * Linear search by thread id; returns null when the thread has no node in that block.
   */
  private CallNode findSampleByThread(@NotNull SampleBlock sample, int threadId) {
    for (CallNode node : sample.nodes) {
      if (node.methodId == threadId) {
        return node;
      }
    }
    return null;
  }

  /**
   * Leaves both values at the caller's -1 when there is no previous record or the thread is absent
   * from it.
   */
  private void fillTimings(int recordIndex,
                           CallNode node,
                           @NotNull MutableLong cpuMs,
                           @NotNull MutableLong wallNs) {
    int prevIndex = previousIndex(recordIndex);
    if (prevIndex == -1) {
      return;
    }

    SampleBlock prevSample = snapshot.telemetry.get(prevIndex);
    CallNode prevNode = findSampleByThread(prevSample, node.methodId);
    if (prevNode == null) {
      return;
    }

    // The thread's time difference between the two records, divided by 1,000,000: 25,000,000
    // becomes 25, and integer division drops any remainder.
    cpuMs.setValue((node.time - prevNode.time) / 1000000);
    // The wall figure is the start-time gap between the two records and is not scaled.
    wallNs.setValue(snapshot.getStartTime(recordIndex) - snapshot.getStartTime(prevIndex));
  }

  private void updateSummary(int numThreads, int totalThreads) {
    // Shown threads can never exceed the block's total; a larger count triggers Asserts.fail.
    if (numThreads > totalThreads) {
      Asserts.fail();
    }

    // The label is cleared each time; with totalThreads 0 it stays empty, otherwise it reads, for
    // example, 1 thread out of 4.
    summaryLabel.clearTotal();
    if (totalThreads > 0) {
      String ending = numThreads == 1 ? " thread" : " threads";
      summaryLabel.
              addText(Integer.toString(numThreads), StyledColor.NUMBER).
              addText(ending, StyledColor.LABEL).
              addText(" out of ", StyledColor.LABEL).
              addText(Integer.toString(totalThreads), StyledColor.NUMBER);
    }
    summaryLabel.getPrefix();
  }

  @NotNull
  private JComponent buildThreadTree(int recordIndex, @NotNull ArrayList<CallNode> filteredNodes) {
    // The apply-filters checkbox reaches StackTraceView as its hideNonMatches flag.
    boolean hideNonMatches = applyFiltersBox.isSelected();
    StackTraceView stackTraceView = new StackTraceView(snapshot, hideNonMatches);
    // A fresh selection is taken from the same thread selector that refresh used to pick the
    // nodes.
    stackTraceView.setThreadMatcher(threadSelector.createSelection().getMatcher());

    for (CallNode node : filteredNodes) {
      // Adding stops as soon as reserveThreadSlot returns true, so threads later in sort order are
      // left out.
      if (stackTraceView.reserveThreadSlot()) {
        break;
      }

      // -1 marks a timing as unknown unless fillTimings finds a previous sample for this thread.
      MutableLong cpuMs = new MutableLong(-1L);
      MutableLong wallNs = new MutableLong(-1L);
      fillTimings(recordIndex, node, cpuMs, wallNs);
      ThreadNode2 treeNode = stackTraceView.createCpuNode(node, cpuMs.getValue(), wallNs.getValue());
      // Attaches the thread's stack below its node, starting from node.parentId.
      stackTraceView.addStackChildren(node.parentId, treeNode);
    }

    JComponent tree = stackTraceView.createView();

    // Called before lastRendered is replaced, while both the previous and the new tree are at
    // hand.
    if (lastRendered != null) {
      lastRendered.copyStateFrom(stackTraceView.tree);
    }
    lastRendered = stackTraceView.tree;

    return tree;
  }
}
