/*
 * Estimates per-frame CPU time from telemetry samples inside a selected time range and shows it as
 * a call tree, switching among a no-data card, a not-enough-data card and the tree. update walks
 * the telemetry blocks, credits the time between consecutive appearances of a method to its parent
 * frame chain, and counts the blocks that touched each frame. computeEstimation then merges the
 * statistics from collectJspAndDbStats and propagates totals, and both metrics are swapped into
 * the view.
 */
package com.alvero.n.calltree2;

import com.alvero.util.collections.IntCounterMap;
import com.alvero.util.collections.IntLongMap;
import com.alvero.util.collections.IntSet;
import com.alvero.snapshot.BitIterator;
import com.alvero.snapshot.BlockIterator;
import com.alvero.snapshot.CallBuckets;
import com.alvero.snapshot.CallNode;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.TimeFilter;
import com.alvero.database.TechnologyRef;
import com.alvero.ide.IdeActionGroup;
import com.alvero.ui.Anchor;
import com.alvero.ui.CardPanel;
import com.alvero.ui.CostType;
import com.alvero.ui.Fill;
import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.MarkingMode;
import com.alvero.ui.WrapLabel;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionGroups;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.calltree.CallTreeView2;
import com.alvero.export.ExportName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class CpuEstimationPanel extends CardPanel {
  private static final String NO_DATA = "noData";
  private static final String NOT_ENOUGH_DATA = "notEnoughData";
  private static final String ESTIMATION = "estimation";

  final SnapshotDatabase session;
  private final JLabel noDataLabel;
  private final JLabel notEnoughDataLabel;
  private final CallTreeView2 estimationView;

  public CpuEstimationPanel(@NotNull SnapshotDatabase session, @NotNull String shortText) {
    if (session == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (shortText == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.session = session;
    ActionGroup actionGroup = new ActionGroup();
    actionGroup.putNameValue("File");
    actionGroup.addAction(ActionGroups.exportAndCopyGroup());
    actionGroup.putNameValue("Tools");
    actionGroup.addAction(new IdeActionGroup());
    // The view starts with an empty placeholder time series, and update replaces its metrics
    // through setThreadFilters.
    estimationView = new CallTreeView2(
      session,
      true,
      new ProfileMetric[]{
        new CpuTimeSeries(new IntLongMap(), new CallBuckets())
      },
      null,
      shortText,
      new ExportName("Call tree (all threads together, CPU usage estimation)"),
      actionGroup,
      null,
      "", false, CostType.CPU
    );
    estimationView.getContext().setMarkMode(MarkingMode.OTHER);

    noDataLabel = new WrapLabel(null);
    JPanel content = new JPanel(new GridBagLayout());
    content.add(noDataLabel, new LayoutConstraints
    (0, 0, 1, 1, 1, 1, Anchor.CENTER, Fill.NONE));
    addCard2(NO_DATA, content);

    notEnoughDataLabel = new WrapLabel(null);
    JPanel notEnough = new JPanel(new GridBagLayout());
    notEnough.add(notEnoughDataLabel, new LayoutConstraints(
      0, 0, 1, 1, 1, 1,
      Anchor.CENTER, Fill.NONE
    ));
    addCard2(NOT_ENOUGH_DATA, notEnough);
    addCard2(ESTIMATION, estimationView);

    showInstantly(NO_DATA);

    ContextRegistry.addHint(this, new HelpHint(
      HelpTopics.cpuUsageEstimation, "CPU usage estimation"
    ));
  }

  public void setNoDataText(String text) {
    noDataLabel.setText(text);
  }

  public void setNotEnoughDataText(@NotNull String text) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    notEnoughDataLabel.setText(text);
  }

  public void update(@Nullable TimeFilter timeRange, @Nullable EventRef eventRange) {
    if (timeRange == null) {
      showInstantly(NO_DATA);
      return;
    }
    IntLongMap methodStartTimestamps = new IntLongMap();
    IntSet hasStarted = new IntSet();
    IntLongMap estimation = new IntLongMap();
    IntCounterMap statCounter = new IntCounterMap();
    // A shared marker set of frames touched in the current block; it is cleared for each block and
    // handed back with releaseMarker after the loop.
    EventRef stl = session.getAllocationMap();
    BlockIterator iterator = session.getTelemetryIterator();
    while (iterator.isActive()) {
      SampleBlock block = iterator.next();
      // Block time is scaled by one million before it is matched against the range.
      long blockTime = block.getTime() * 1_000_000L;
      if (!timeRange.matchesTime(blockTime)) {
        // Leaving the range drops all remembered start times, so no run time spans a gap between
        // in-range blocks.
        if (!methodStartTimestamps.isEmpty()) {
          methodStartTimestamps.clear();
        }
        continue;
      }
      CallNode[] stackTraces = block.nodes;
      hasStarted.clear();
      stl.clearAll();
      for (CallNode trace : stackTraces) {
        int methodId = trace.methodId;
        if (!timeRange.matches(blockTime, methodId)) {
          continue;
        }
        long time = trace.time;
        // A stored value of 0 is treated as no start time from the previous in-range block, so no
        // run time is credited.
        long timeStart = methodStartTimestamps.get(methodId);
        if (timeStart != 0) {
          long runTime = time - timeStart;
          int leafId = trace.parentId;
          // The run time goes to the recorded parent frame and to every ancestor until
          // getFrameParent returns a negative id. Example: method 7 seen at 1000 and again at
          // 1600, with parent 12 whose parent is 3 whose parent is -1, adds 600 to frames 12 and 3
          // and marks both.
          if (leafId > 0 && (eventRange == null || eventRange.isMarked(leafId))) {
            int m = leafId;
            while (m >= 0) {
              estimation.add(m, runTime);
              stl.mark(m);
              m = session.getFrameParent(m);
            }
          }
        }
        methodStartTimestamps.put(methodId, time);
        hasStarted.add(methodId);
      }
      // Key 0 counts the blocks that credited any frame, and each marked frame gets one count per
      // such block.
      if (!stl.isEmpty()) {
        statCounter.add(0, 1);
        BitIterator i = stl.iterator();
        while (i.advance()) {
          statCounter.add(i.getCurrent(), 1);
        }
      }
      // Methods absent from this block lose their start time, so run time is only measured between
      // consecutive in-range blocks that both contain the method.
      for (int i : methodStartTimestamps.keys()) {
        if (!hasStarted.contains(i)) {
          methodStartTimestamps.remove(i);
        }
      }
    }
    session.releaseMarker(stl);
    CallBuckets jdbcAndTelemetryRecords = new CallBuckets();
    session.collectJspAndDbStats(jdbcAndTelemetryRecords, timeRange);
    computeEstimation(jdbcAndTelemetryRecords, estimation, statCounter);
    estimationView.setThreadFilters(new ProfileMetric[]{
      new CpuTimeSeries(estimation, jdbcAndTelemetryRecords),
      new SamplesSeries(statCounter)});
    // The card shown depends on whether the rebuilt tree has any content.
    if (estimationView.isEmpty()) {
      showInstantly(NOT_ENOUGH_DATA);
    } else {
      showInstantly(ESTIMATION);
    }
  }

  private void computeEstimation(@NotNull CallBuckets jdbcRequestsAndSQLStatements,
                                 @NotNull IntLongMap estimation,
                                 @NotNull IntCounterMap samples) {
    if (jdbcRequestsAndSQLStatements == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (estimation == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (samples == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    // Bucket keys pack the caller id in the upper 32 bits and the method id in the lower 32, and
    // only entries with caller 0 are used. Their counts are summed and multiplied by 1000, and the
    // estimate is raised to that total but never lowered: counts 3 and 5 give 8000, which replaces
    // an estimate of 6000 but not one of 9000.
    jdbcRequestsAndSQLStatements.forEachBucket((methodAndDirectCaller, netTimesInNanos) -> {
      int directCallerMethodId = (int) (methodAndDirectCaller >> 32);
      if (directCallerMethodId == 0) {
        int methodId = (int) methodAndDirectCaller;
        long totalNsec = 0;
        for (TechnologyRef netTimeNs : netTimesInNanos) {
          totalNsec += netTimeNs.count;
        }
        totalNsec *= 1000;
        long old = estimation.get(methodId);
        if (old < totalNsec) {
          estimation.put(methodId, totalNsec);
        }
        // Gives the method and all its ancestors a sample count of at least one, so frames
        // carrying only these statistics still have a nonzero count.
        int mi = methodId;
        while (mi >= 0) {
          if (samples.get(mi) <= 0) {
            samples.put(mi, 1);
          }
          mi = session.getFrameParent(mi);
        }
      }
      return true;
    });
    // Child totals are propagated up the frame tree only after the statistics are merged.
    EstimationAccumulator accumulator = new EstimationAccumulator(this, session, estimation);
    accumulator.visitAll();
  }
}
