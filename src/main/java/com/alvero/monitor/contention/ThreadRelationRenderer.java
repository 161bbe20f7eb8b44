/*
 * Renders each node of the contention tree according to its key type: thread nodes, call frames,
 * monitor classes and named items. For thread and class nodes, the leading hint phrase depends on
 * the node's kind, its grouping level and the role chosen for the parent level, so that a path
 * reads as a sentence. The roles array must match the tree's current grouping. Combinations that
 * grouping can't produce are treated as assertion failures.
 */
package com.alvero.monitor.contention;

import com.alvero.calltree.CallTreeRenderer;
import com.alvero.calltree.NamedItem;
import com.alvero.heap.model.ClassName;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.treetable.CellRenderState;
import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.FilterManager;
import com.alvero.ui.Icons;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.util.Asserts;

import javax.swing.Icon;

final class ThreadRelationRenderer extends AbstractDataRenderer<TreeNode> {

  static final Icon waitingIcon = Icons.loadEntry("/gear_orange.png", "Waiting thread");
  static final Icon blockerIcon = Icons.loadEntry("/gear_green.png", "Blocker thread");
  private static final Icon blockedIcon = Icons.loadEntry("/gear_red.png", "Blocked thread");
  /**
   * Daemon variants add a daemon mark to the matching base icon, so each kind keeps its base
   * image.
   */
  private static final Icon waitingDaemonIcon = Icons.withDaemonMark(waitingIcon, "Waiting daemon thread");
  private static final Icon blockerDaemonIcon = Icons.withDaemonMark(blockerIcon, "Blocker daemon thread");
  private static final Icon blockedDaemonIcon = Icons.withDaemonMark(blockedIcon, "Blocked daemon thread");
  /**
   * Grouping order by level: roles[0] for the first level, roles[1] for the second.
   */
  private ThreadRole[] roles;
  private final SnapshotDatabase snapshot;

  public ThreadRelationRenderer(ThreadRole[] roles, SnapshotDatabase snapshot) {
    setRoles(roles);
    this.snapshot = snapshot;
  }

  public void setRoles(ThreadRole[] roles) {
    this.roles = roles;
  }

  @Override
  protected void configure(CellRenderState<? extends TreeNode> state) {
    if (state == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    TreeNode tn = state.value;
    Object key = tn.key;
    // A node at tree depth 1 gets level 0, the first grouping level; the checks below compare this
    // level with the role chosen for the parent level.
    int depth = tn.depth - 1;
    if (key instanceof ThreadMonitorNode) {
      ThreadMonitorNode n = (ThreadMonitorNode)key;
      final boolean daemon = n.thread.daemon;

      Icon icon;
      switch(n.kind) {
        case WAITING:
          if (depth == 0) {
            setAction("Waiting thread", StyledColor.HINT);
          } else if (depth == 1 && roles[ 0] == ThreadRole.CLASS) {
            setAction("was waited by thread", StyledColor.HINT);
          } else {
            Asserts.fail();
          }
          icon = daemon ? waitingDaemonIcon : waitingIcon;
          break;
        case BLOCKER:
          if (depth == 0) {
            setAction("Blocker thread", StyledColor.HINT);
          } else if (depth == 1 && roles[ 0] == ThreadRole.WAITER) {
            setAction("was blocked by thread", StyledColor.HINT);
          } else if (depth == 1 && roles[ 0] == ThreadRole.CLASS) {
            setAction("was held by thread", StyledColor.HINT);
          } else if (depth == 2 && roles[ 1] == ThreadRole.CLASS) {
            setAction("held by thread", StyledColor.HINT);
          } else if (depth == 2 && roles[ 1] == ThreadRole.WAITER) {
            setAction("that was blocked by thread", StyledColor.HINT);
          } else {
            Asserts.fail();
          }
          icon = daemon ? blockerDaemonIcon : blockerIcon;
          break;
        case BLOCKED:
          if (depth == 0) {
            setAction("Blocked thread", StyledColor.HINT);
          } else if (depth == 1 && roles[ 0] == ThreadRole.OWNER) {
            setAction("has blocked thread", StyledColor.HINT);
          } else if (depth == 1 && roles[ 0] == ThreadRole.CLASS) {
            setAction("was waited by thread", StyledColor.HINT);
          } else if (depth == 2 && (roles[ 1] == ThreadRole.CLASS || roles[ 1] == ThreadRole.OWNER)) {
            setAction("causing blocking of thread", StyledColor.HINT);
          } else {
            Asserts.fail();
          }
          icon = daemon ? blockedDaemonIcon : blockedIcon;
          break;
        default:
          throw new IllegalStateException();
      }
      setPosition(Spacing.small);
      // The thread draws its own name next to the icon chosen for its kind and daemon flag.
      n.thread.describeWithIcon(this, icon);
    } else if (key instanceof CallFrame) {
      CallFrame cf = (CallFrame)key;
      if (cf.isRoot()) {
        setTitle("All Threads");
      } else {
        MethodProbe mp = snapshot.getMethod(cf.getIndex());
        // The icon shows whether the frame's method is filtered by the global filter settings.
        setIcon(Icons.iconForState(FilterManager.getInstance().isFilteredFrame(mp)));
        setPosition(Spacing.small);
        CallTreeRenderer.appendQualifiedName(this, mp, false);
      }
    } else if (key instanceof ClassName) {
      ClassName cn = (ClassName)key;
      // Class nodes pick their phrase the same way, first by level and then by the parent level's
      // role; an owner parent at level 1 reads as a held monitor.
      if (depth == 0) {
        setAction("Monitor of class", StyledColor.HINT);
      } else if (depth == 1 && roles[ 0] == ThreadRole.WAITER) {
        setAction("on monitor of class", StyledColor.HINT);
      } else if (depth == 1 && roles[ 0] == ThreadRole.OWNER) {
        setAction("held monitor", StyledColor.HINT);
      } else if (depth == 2 && roles[ 1] == ThreadRole.WAITER) {
        setAction("on monitor of class", StyledColor.HINT);
      } else if (depth == 2 && roles[ 1] == ThreadRole.OWNER) {
        setAction("on monitor of class", StyledColor.HINT);
      } else {
        Asserts.fail();
      }
      setPosition(Spacing.small);
      setIcon(Icons.classType);
      setPosition(Spacing.small);
      setTitle(cn.getName().getName());
    } else if (key instanceof NamedItem) {
      NamedItem item = (NamedItem)key;
      setTitle(item.getName());
    }
  }
}
