/*
 * Builds and owns a tree of thread, event and CPU-sample rows, with stack frames beneath them,
 * plus Swing wrappers that display or copy it. Callers first create top-level rows with
 * createThreadNode, createMethodNode or createCpuNode, each of which appends the row to the root.
 * They then attach frames with addStackChildren or addStackFrames and finally call createView,
 * which refreshes and expands the tree. reserveThreadSlot limits thread rows to a configured
 * count. Rows read this object's profile and matchers when they render.
 */
package com.alvero.ui.timeline;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntCounterMap;
import com.alvero.util.collections.IntArrayValue;
import com.alvero.actions.ExpandAction;
import com.alvero.actions.ExpandMode;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.CallNode;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.OutOfMemoryMarker;
import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.RootReference;
import com.alvero.ui.FilterManager;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.Hyperlink;
import com.alvero.ui.Icons;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.ReachableObjects;
import com.alvero.ui.SwingUtils;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionGroups;
import com.alvero.n.calltree2.EventColors;
import com.alvero.export.ExportName;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;

import java.util.ArrayList;
import java.util.regex.Matcher;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class StackTraceView {
  static final Icon filteredIcon = Icons.cachedEntry(Icons.callHorEmptyDecorated, "Filtered method - see \"Settings | Filters\"");
  static final Icon nonFilteredIcon = Icons.cachedEntry(Icons.callHorFilledDecorated, "Non-filtered method - see \"Settings | Filters\"");
  /**
   * Read once from the yk.thread.count.limit property. Its default of Integer.MAX_VALUE imposes no
   * practical limit.
   */
  private final int maxThreads;
  /**
   * Counts the slots granted so far by reserveThreadSlot.
   */
  private int threadCount;
  /**
   * Ensures the thread-limit notice row is added only once.
   */
  private boolean limitReached;
  final SnapshotDatabase profile;
  /**
   * When true, the filter marks are passed as the search argument of the ancestor walk in
   * buildStackFrames; when false, the walk gets null.
   */
  private final boolean mergeRecursion;
  /**
   * StackFrameNode.render reads this; null means frame rows get no search highlighting.
   */
  Matcher methodMatcher;
  /**
   * Thread, event and CPU-sample rows read this when they render.
   */
  Matcher threadMatcher;
  public final TreeTable<StackNode> tree;
  private final StackTreeRoot nodes;

  public StackTraceView(final SnapshotDatabase profile, boolean mergeRecursion) {
    if(profile == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    maxThreads = ConfigProperties.getInt("yk.thread.count.limit", Integer.MAX_VALUE);
    this.profile = profile;
    this.mergeRecursion = mergeRecursion;
    nodes = new StackTreeRoot();
    // The tree wraps the root node directly, so rows added to it appear after the next refresh.
    tree = new StackTraceTree(this, nodes, null, null, new ExportName("Stacks"));
    // The popup menu offers expand/collapse-all items, then a "File" section holding the export
    // and copy actions.
    final ActionGroup group = ExpandAction.addExpandItems(new ActionGroup(), ExpandMode.EXPAND_COLLAPSE_ALL);
    group.addSeparator();
    group.putNameValue("File");
    group.addAction(ActionGroups.exportAndCopyGroup());
    PopupMenus.setPopupMenu(tree, group);
    tree.setExpandIcon(Icons.rightArrowIcon);
    tree.setCollapseIcon(Icons.bottomArrowIcon);
    tree.setBooleanOption(false);
    tree.setColoringEnabled(false);
  }

  public final boolean isEmpty() {
    return nodes.children.isEmpty();
  }

  public final void setThreadMatcher(Matcher matcher) {
    threadMatcher = matcher;
  }

  public final void setMethodMatcher(Matcher matcher) {
    methodMatcher = matcher;
  }

  public void setTreeVisible(boolean show) {
    tree.getHeader().setVisible(show);
  }

  public void setTreeEnabled(boolean enabled) {
    tree.setShowRootHandles(enabled);
  }

  public final ThreadNode2 createMethodNode(final Cell walk, EventColors color) {
    if(walk == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if(color == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    final EventTable event = walk.node;
    // The event row index is mapped through mainIndexMap before the thread lookup. The thread
    // record then supplies the name, the id, and the daemon flag, which becomes the highlighted
    // argument.
    final int t = event.getThreadAt(profile.mainIndexMap.get(walk.index));
    final ProfileThread p = profile.getProfileThread(t);
    final EventNode eventNode = new EventNode(this, p.getName(), p.id, p.daemon, color.getColors(event), event.getFullName(), walk.getDuration());
    addNode(eventNode);
    if(eventNode == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return eventNode;
  }

  public final ThreadNode2 createCpuNode(CallNode cpuSample, long withDuration, long sampleDuration) {
    if(cpuSample == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The sample's methodId field serves as the thread index for this lookup.
    final ProfileThread p = profile.getProfileThread(cpuSample.methodId);
    final CpuSampleNode cpuSampleNode = new CpuSampleNode(this, p.getName(), p.id, p.daemon, cpuSample, withDuration, sampleDuration);
    addNode(cpuSampleNode);
    if(cpuSampleNode == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return cpuSampleNode;
  }

  /**
   * Rows are appended in call order with no duplicate check.
   */
  public final void addNode(ThreadNode2 methodNode) {
    if(methodNode == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    nodes.addChild(methodNode);
  }

  public final ThreadNode2 createThreadNode(final OutOfMemoryMarker threadInfo) {
    if(threadInfo == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final ThreadNode threadNode = new ThreadNode(this, threadInfo);
    addNode(threadNode);
    if(threadNode == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return threadNode;
  }

  /**
   * These frames go directly under the root with no caller list, whereas addStackChildren hangs
   * them under a given row.
   */
  public final void addStackFrames(final int stackFrame) {
    StackNode[] frames = buildStackFrames(stackFrame, null);
    for(StackNode node : frames) {
      nodes.addChild(node);
    }
  }

  public final void addStackChildren(final int stackFrame, ThreadNode2 node) {
    if(node == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    StackNode[] nodes = buildStackFrames(stackFrame, null);
    // setChildren replaces any children the row already had.
    node.setChildren(nodes);
  }

  public StackNode[] buildStackFrames(final int stackIndex, ArrayList<RootReference> incoming) {

    // An index of zero or below means there is no trace, so a single message row is returned.
    if (stackIndex <= 0) {
      MessageNode node = new MessageNode("Stack trace is not available");
      StackNode[] nodes = new MessageNode[]{
          node
      };
      if(nodes != null) {
        return nodes;
      }
    } else {

      // The trace represents how we got there - top method goes first
      final IntArrayValue stackFrameStacks = new IntArrayValue();
      // The filter marks serve two purposes: they are the walk's search marks when recursion is
      // merged, and they always decide each frame's filtered icon.
      final EventRef filterEvents = FilterManager.getInstance().getFilterMarks(profile);
      final EventRef search = mergeRecursion ? filterEvents : null;

      // The walk goes outward from the given frame until CallFrame.isValid fails, collecting frame
      // indexes with the top frame first.
      for (int top = stackIndex; CallFrame.isValid(top); top = ReachableObjects.findOuterAncestor(top, search, profile)) {
        // This check applies only on the second step. If both the start frame and its ancestor
        // match the search marks, the start frame is dropped and the trace begins at the ancestor.
        if (stackFrameStacks.size() == 1 && EventRef.matchesRow(search, stackIndex) && EventRef.matchesRow(search, top)) {
          stackFrameStacks.clear();
        }
        stackFrameStacks.add(top);
      }

      int[] frames = stackFrameStacks.toArray();
      // An empty list results when the start index is positive but CallFrame.isValid rejects it.
      if (frames.length == 0) {
        MessageNode node = new MessageNode("<No method>");
        StackNode[] nodes = new MessageNode[]{
            node
        };
        if(nodes != null) {
          return nodes;
        }
      } else {
        final IntArrayValue tracker = new IntArrayValue();

        final ArrayList<StackFrameNode> nodes = new ArrayList<StackFrameNode>();

        for (int i = 0; i < frames.length; i++) {
          final int frameIndex = frames[i];
          // Runs of consecutive frames with the same method id are buffered and folded into the
          // last frame of the run, whatever mergeRecursion is set to. Method ids [A, A, A, B] give
          // one A node carrying the first two frames, then one B node.
          if (i < frames.length - 1 && profile.getFrameMethodId(frameIndex) == profile.getFrameMethodId(frames[i + 1])) {
            tracker.add(frameIndex);
          } else {
            boolean isMethodFiltered = filterEvents.isMarked(frameIndex);

            // The line number is the count part of the frame's code point.
            final int lineNumber = profile.getExpandedCount(frameIndex);
            // The tracker is cleared after each node, so the next run starts empty.
            nodes.add(new StackFrameNode(this, frameIndex, isMethodFiltered, lineNumber, tracker.isEmpty() ? null : tracker.toArray(), incoming));
            tracker.clear();
          }
        }
        final StackNode[] stackNodes = nodes.toArray(new StackNode[0]);
        if(stackNodes != null) {
          return stackNodes;
        }
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  public final JComponent createView() {
    // Refreshing first makes rows added since the last refresh exist before two levels are
    // expanded.
    tree.refreshTree();
    tree.expandTwoLevels();
    final TableScrollPane pane = new TableScrollPane(tree);
    if(pane == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return pane;
  }

  public final JComponent createCopyablePanel() {
    final JComponent view = createView();
    final FormBuilder formBuilder = new FormBuilder(2);
    formBuilder.addVerticalRowSpanning(view);
    // The copy action copies the tree's contents, not the scroll pane.
    formBuilder.addFixed(new Hyperlink("Copy to clipboard", e -> SwingUtils.copyTable(tree)));
    formBuilder.addStretchCell();
    final JPanel panel = formBuilder.createPanel();
    if(panel == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return panel;
  }

  /**
   * Returns false when a slot is granted and true when the caller should skip the thread. With a
   * limit of 2, the third call adds "Only 2 threads are shown..." once, and every later call just
   * returns true.
   */
  public boolean reserveThreadSlot() {
    if (threadCount < maxThreads) {
      threadCount++;
      return false;
    }
    if (!limitReached) {
      MessageNode node = new MessageNode("Only " + threadCount + " threads are shown for performance considerations");
      nodes.addChild(node);
      limitReached = true;
    }
    return true;
  }
}
