/*
 * Swing panel that watches a profiling session for deadlocks and shows either a "no deadlocks"
 * message or a full report. A DeadlockCheckTask created in the constructor calls checkDeadlocks,
 * which reads the controller's cached frozen threads, filters them through DeadlockDetector and
 * posts UI work to the event queue. showDeadlocks then takes a live JVM thread dump, builds the
 * report with buildReport and wraps it with refresh and copy controls. The reported flag is shared
 * between checks: once it is set, unforced checks stop, and only the first report raises a
 * notification.
 */
package com.alvero.deadlock;

import com.alvero.api.ControllerImpl;
import com.alvero.n.actions.RefreshButtonFactory;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.n.notification.NotificationKind;
import com.alvero.n.notification.NotificationManager;
import com.alvero.n.notification.NotificationModel;
import com.alvero.n.triggers.SnapshotCapturePanel;
import com.alvero.report.UsageStatistics;
import com.alvero.runtime.FrozenThreadInfo;
import com.alvero.runtime.StackTraceElementRes;
import com.alvero.runtime.ThreadInfoRes;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.Anchor;
import com.alvero.ui.CellKind;
import com.alvero.ui.ConfigHelpTopics;
import com.alvero.ui.Fill;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.FormPanel2;
import com.alvero.ui.HelpHint;
import com.alvero.ui.IconCache;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.LineSeparator;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.RichLabel;
import com.alvero.ui.StyledColor;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.scroll.ContentScrollPane;
import com.alvero.ui.timeline.StackNode;
import com.alvero.ui.timeline.StackTraceView;
import com.alvero.ui.timeline.ThreadNode2;
import com.alvero.util.Asserts;
import com.alvero.util.ObjectRef;
import com.alvero.util.StringUtils;

import java.awt.EventQueue;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public final class DeadlockPanel extends JPanel {

  public static final String TITLE = "Deadlocks";
  public static final Icon ICON = IconCache.loadIcon("/deadlock.png");

  final ControllerImpl controller;
  final SnapshotDatabase profiledSession;
  private final RefreshButtonFactory host;
  /**
   * Set by the first check that finds something; after that only forced checks run, and they never
   * show a second notification.
   */
  private boolean reported;

  public DeadlockPanel(SnapshotDatabase session, RefreshButtonFactory host) {
    super(new GridBagLayout());
    if (session == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (host == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    UsageStatistics.tagByOwnClass(this);
    ControllerImpl controller = session.getController();
    // The session's controller is needed for thread dumps, frozen-thread data and close hooks.
    if (controller == null) {
      Asserts.fail();
    }
    this.controller = controller;
    this.profiledSession = session;
    this.host = host;

    // The panel starts in the empty state until a check finds something.
    showNoDeadlocks();
    ContextRegistry.addHint(this, new HelpHint(ConfigHelpTopics.deadlocks, "Automatic deadlock detector"));

    // The task is not stored; it receives this panel both as the target of checkDeadlocks and as
    // its error host.
    new DeadlockCheckTask(this, session, this);
  }

  private void showNoDeadlocks() {
    // Replaces whatever was shown, including an earlier report, with a single centred label.
    removeAll();
    add(new JLabel("No deadlocks found so far", IconCache.loadIcon("/ok-mark-32.png"), SwingConstants.LEADING),
        new LayoutConstraints(0, 0, 1, 1, 0, 0,
            Anchor.CENTER, Fill.NONE));
    revalidate();
    repaint();
  }

  /**
   * Linear search that returns null when no entry has the id.
   */
  private static ThreadInfoRes findThreadById(ThreadInfoRes[] threads, long id) {
    for (ThreadInfoRes thread : threads) {
      if (thread.myThreadId == id) {
        return thread;
      }
    }
    return null;
  }

  private void showDeadlocks(List<? extends FrozenThreadInfo> frozenThreads) {
    if (frozenThreads == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    ObjectRef<ThreadInfoRes[]> jvmThreads = new ObjectRef<>();
    // The thread dump is taken inside runWithAgentProgress and read back through the ObjectRef
    // that the lambda fills.
    SnapshotCapturePanel.runWithAgentProgress(() -> controller.getJvmThreadDump(jvmThreads));
    ThreadInfoRes[] threads = jvmThreads.requireValue();
    // Sorting here fixes the order of the thread stacks in the report, because buildReport lists
    // deadlocked threads in array order.
    Arrays.sort(threads, new ThreadInfoNameComparator());
    FormPanel2 formPanel = buildReport(threads, frozenThreads);

    // The popup entry and the toolbar button below both copy the same formPanel.
    PopupMenus.attachPopupMenu(formPanel, Collections.singletonList(new ClipboardAction(this, formPanel)));

    // Three-column header row: the refresh button, the copy button, then a stretch cell that
    // pushes both to the left; the separator and the scrolling report below span all columns.
    FormBuilder result = new FormBuilder(3, 0);
    result.addFixed(host.createRefreshButton()).setPadding(10, 20, 5, 0);
    result.addFixed(SwingUtils.createButton("Copy to Clipboard", null, (event) -> {
      SwingUtils.copyValue(formPanel);
    }, false)).setPadding(10, 10, 5, 0);
    result.addStretchCell();

    result.addHorizontalRowSpanning(new LineSeparator()).setPadding(5, 0, 0, 0);

    JPanel leftPanel = formPanel.getLeftAlignedPanel();
    leftPanel.setBorder(new EmptyBorder(10, 20, 5, 0));
    ContentScrollPane pane = new ContentScrollPane(leftPanel);
    pane.centered = true;
    result.addVerticalRowSpanning(pane);

    // Swapping the contents replaces the previous report or the empty-state label, and revalidate
    // and repaint make the change visible.
    removeAll();
    add(result.createPanel(), new LayoutConstraints(0, 0, 1, 1, 1, 1,
            Anchor.CENTER, Fill.BOTH, new Insets(0, 0, 0, 0)));
    revalidate();
    repaint();
  }

  private FormPanel2 buildReport(ThreadInfoRes[] threads, List<? extends FrozenThreadInfo> frozenThreads) {
    if (frozenThreads == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    FormPanel2 result = new FormPanel2();
    // threads is the sorted dump from showDeadlocks; each result entry is either a lock cycle of
    // two or more entries or a single thread that the dump flags as deadlocked.
    ArrayList<ThreadInfoRes[]> deadlocks = DeadlockDetector.findDeadlocks(threads);
    if (!deadlocks.isEmpty()) {
      result.addRow(createHeader(deadlocks.size() == 1 ? "Java-level deadlock detected" : "Java-level deadlocks detected"));
      result.addLabelRow(" ");
      result.addLabelRow("This means that some threads are blocked waiting to enter a synchronization block or");
      result.addLabelRow("waiting to reenter a synchronization block after an Object.wait() call, where each thread");
      result.addLabelRow("owns one monitor while trying to obtain another monitor already held by another thread.");

      HashSet<ThreadInfoRes> deadlockedThreads = new HashSet<ThreadInfoRes>();
      HashMap<ThreadInfoRes, String> waitReasons = new HashMap<ThreadInfoRes, String>();
      for (ThreadInfoRes[] subDeadlock : deadlocks) {
        // Single-thread entries get no "Deadlock:" section and no wait reason; they only join the
        // stack list.
        if (subDeadlock.length == 1) {
          deadlockedThreads.add(subDeadlock[0]);
          continue;
        }
        if (subDeadlock.length <= 1) {
          Asserts.fail();
        }
        result.addLabelRow(" ");
        result.addRow(createHeader("Deadlock:"));
        result.add3(new LineSeparator(0, 0, 0, 10), true);
        result.addDefaultVerticalSpace();
        for (ThreadInfoRes deadlockedThread : subDeadlock) {
          // The owner is searched for only within the same cycle, and findLockCycle builds each
          // cycle so that every member's owner is also a member.
          ThreadInfoRes lockOwner = findThreadById(subDeadlock, deadlockedThread.myLockOwnerId);
          if (lockOwner == null) {
            Asserts.fail();
          }

          deadlockedThreads.add(deadlockedThread);
          deadlockedThreads.add(lockOwner);

          RichLabel label = new RichLabel(CellKind.COMPONENT);
          label.addText(deadlockedThread.myThreadName, StyledColor.EMPHASIS);
          label.addPlain(" is waiting to lock ");
          label.addText(StringUtils.defaultIfNull(deadlockedThread.myLockName, "<unknown>"), StyledColor.EMPHASIS);
          label.addPlain(" which is held by ");
          label.addText(lockOwner.myThreadName, StyledColor.EMPHASIS);
          result.addRow(label);
          // The same sentence, without the thread's own name, becomes the hint that ThreadNode
          // renders after that thread in the stack view.
          waitReasons.put(deadlockedThread, "waiting to lock " + StringUtils.defaultIfNull(deadlockedThread.myLockName, "<unknown>")
              + " which is held by " + lockOwner.myThreadName);
        }
        result.addDefaultVerticalSpace();
      }

      result.addDefaultVerticalSpace();
      RichLabel label = new RichLabel(CellKind.COMPONENT);
      label.addText("Thread stacks", StyledColor.EMPHASIS);
      result.addRow(label);
      result.add3(new LineSeparator(0, 0, 0, 10), true);
      result.addDefaultVerticalSpace();

      // Iterating threads rather than the set keeps the stacks in the dump's sorted order.
      ArrayList<ThreadInfoRes> list = new ArrayList<ThreadInfoRes>();
      for (ThreadInfoRes info : threads) {
        if (deadlockedThreads.contains(info)) {
          list.add(info);
        }
      }
      ThreadInfoRes[] deadlockedThreadsList = list.toArray(new ThreadInfoRes[0]);

      StackTraceView timeline = new StackTraceView(profiledSession, false);
      timeline.setTreeVisible(false);
      for (ThreadInfoRes thread : deadlockedThreadsList) {
        ThreadState lifeCycle;
        // Maps the dump's Thread.State ordinal onto ThreadState; TIMED_WAITING is shown as
        // SLEEPING, and any ordinal outside the enum becomes UNKNOWN.
        if (java.lang.Thread.State.NEW.ordinal() == thread.myStateOrdinal) {
          lifeCycle = ThreadState.NEW;
        } else if (java.lang.Thread.State.RUNNABLE.ordinal() == thread.myStateOrdinal) {
          lifeCycle = ThreadState.RUNNABLE;
        } else if (java.lang.Thread.State.BLOCKED.ordinal() == thread.myStateOrdinal) {
          lifeCycle = ThreadState.BLOCKED;
        } else if (java.lang.Thread.State.WAITING.ordinal() == thread.myStateOrdinal) {
          lifeCycle = ThreadState.WAITING;
        } else if (java.lang.Thread.State.TIMED_WAITING.ordinal() == thread.myStateOrdinal) {
          lifeCycle = ThreadState.SLEEPING;
        } else if (java.lang.Thread.State.TERMINATED.ordinal() == thread.myStateOrdinal) {
          lifeCycle = ThreadState.TERMINATED;
        } else {
          lifeCycle = ThreadState.UNKNOWN;
        }
        // daemon is passed as false for every node, and waitReasons is shared so that each node
        // can look up its own line.
        ThreadNode2 node = new ThreadNode(this, thread.myThreadName, thread.myThreadId, false, waitReasons, thread, lifeCycle);
        timeline.addNode(node);

        ArrayList<StackNode> children = new ArrayList<StackNode>();
        StackTraceElementRes[] stack = thread.myStackTraceElements;
        // A thread with an empty stack gets one placeholder child instead of no children.
        if (stack.length == 0) {
          children.add(new NoStackTraceNode(this));
        } else {
          for (StackTraceElementRes funcStackInfo : stack) {
            children.add(new StackFrameLink(this, funcStackInfo));
          }
        }
        node.setChildren(children.toArray(new StackNode[0]));
      }

      result.addRow(timeline.createView(), true);
    }

    ArrayList<FrozenThreadInfo> reportedThreads = new ArrayList<FrozenThreadInfo>();
    // Frozen threads are matched to deadlocked ones by name, using the session's name for the
    // thread's myTrn; a match means the deadlock section already covers the thread. The break
    // leaves only the inner loop, so scanning goes on, but reported stays true.
    for (FrozenThreadInfo ti : frozenThreads) {
      int trn = ti.myTrn;
      String name = profiledSession.getThreadName(trn);
      boolean reported = false;
      for (ThreadInfoRes[] deadlock : deadlocks) {
        for (ThreadInfoRes deadlockedThread : deadlock) {
          if (deadlockedThread.myThreadName.equals(name)) {
            reported = true;
            break;
          }
        }
      }
      if (!reported) {
        reportedThreads.add(ti);
      }
    }

    if (!reportedThreads.isEmpty()) {
      // Spacing is added only when a deadlock section comes before this one.
      if (!deadlocks.isEmpty()) {
        result.addDefaultVerticalSpace();
      }
      result.addRow(createHeader("Potential deadlock: frozen threads found"));
      result.addLabelRow(" ");
      result.addLabelRow("It seems that the following threads have not changed their stack for more than 10 seconds.");
      result.addLabelRow("These threads are possibly (but not necessarily!) in a deadlock or hung.");
      result.addLabelRow(" ");

      result.addRow(new FrozenThreadsPanel(profiledSession, reportedThreads.toArray(FrozenThreadInfo.EMPTY)), true);
    }

    return result;
  }

  private RichLabel createHeader(String text) {
    RichLabel label = new RichLabel(CellKind.COMPONENT);
    label.addText(text, StyledColor.HEADER);
    return label;
  }

  /**
   * When force is true, it checks even after a report and resets the view to "no
   * deadlocks" when nothing is found. All UI changes are posted to the event queue.
   */
  void checkDeadlocks(boolean force) {
    boolean alreadyReported = reported;
    if (alreadyReported && !force) {
      // do not check anymore
      return;
    }
    // An empty session is skipped without changing the view, even when the check is forced.
    if (profiledSession.methods.isEmpty()) {
      return;
    }
    // Frozen-thread data comes from the controller's cache, so no thread dump is taken here; the
    // dump happens later in showDeadlocks on the event queue.
    FrozenThreadInfo[] frozenThreads = controller.getFrozenThreadsCached();
    ArrayList<FrozenThreadInfo> hungThreads = DeadlockDetector.findFrozenThreads(profiledSession, frozenThreads);
    // deadlocks comes from the session's call count rather than from DeadlockDetector; either it
    // or a non-empty hung-thread list triggers a report.
    boolean deadlocks = profiledSession.getCallCount(5) != 0;

    if (!deadlocks && hungThreads.size() == 0) {
      // Only a forced check resets the view to the empty state.
      if (force) {
        EventQueue.invokeLater(this::showNoDeadlocks);
      }
      return;
    }

    // The flag is set before posting, so a check that runs before the posted task executes already
    // sees the panel as reported.
    reported = true;
    EventQueue.invokeLater(() -> {
      showDeadlocks(hungThreads);
      // Repeat reports from forced checks rebuild the view but raise no second notification.
      if (alreadyReported) {
        return;
      }

      NotificationModel notification = new NotificationModel(NotificationKind.WARNING);
      // The message depends only on the call count, so frozen threads alone produce the softer
      // "potential deadlock" text.
      if (deadlocks) {
        notification.setMessage("<b>Deadlock has been detected</b> in the profiled application.\n"
            + "<a href='action://view-deadlock'>View detail</a>");
      } else {
        notification.setMessage("<b>Potential deadlock found</b> in the profiled application.\n"
            + "Some application threads are frozen. This indicates a\n"
            + "possible deadlock. <a href='action://view-deadlock'>View detail</a>.");
      }
      NotificationManager nm = NotificationManager.getInstance();
      // The same task dismisses the notification when its "View detail" link is followed and when
      // the controller closes.
      Runnable dismissTask = () -> nm.dismiss(notification);
      notification.addLinkListener(new RunOnCloseHook(this, dismissTask));
      nm.show(notification);
      controller.addOnCloseHook(dismissTask);
    });
  }

}
