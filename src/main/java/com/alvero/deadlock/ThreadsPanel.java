/*
 * Top-level Threads panel for a snapshot. It shows a StackTracesPanel when src.isVanillaHprof() is
 * true and a ThreadStatePanel otherwise, places it in the center of a BorderLayout, and attaches
 * the thread profiling help hint.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.report.UsageStatistics;
import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.IconCache;
import com.alvero.ui.timeline.ThreadStatePanel;
import com.alvero.n.binding.ContextRegistry;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class ThreadsPanel extends JPanel {
  public static final String TITLE = "Threads";
  /**
   * Title, icon and hint are static, so they can be read without building the panel.
   */
  public static final Icon ICON = IconCache.loadIcon("/threadstates.png");
  public static final HelpHint PROFILING_ITEM =
      new HelpHint(HelpTopics.threads, "Thread profiling");

  public ThreadsPanel(SnapshotDatabase src) {
    super(new BorderLayout());
    if (src == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    UsageStatistics.tagByOwnClass(this);
    JComponent table = src.isVanillaHprof() ? new StackTracesPanel(src) : new ThreadStatePanel(src);
    add(table, BorderLayout.CENTER);
    ContextRegistry.addHint(this, PROFILING_ITEM);
  }
}
