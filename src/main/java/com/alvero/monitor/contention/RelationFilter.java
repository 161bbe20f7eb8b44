/*
 * Tree-node filter: when the panel's first grouping role is OWNER, it hides thread nodes of kind
 * WAITING, and every other node passes.
 */
package com.alvero.monitor.contention;

final class RelationFilter implements NodeFilter {

  final MonitorPanel panel;

  RelationFilter(MonitorPanel panel) {
    this.panel = panel;
  }

  @Override
  public boolean matches(TreeNode t) {
    if (panel.groupRolesCopy[ 0] == ThreadRole.OWNER) {
      Object key = t.key;
      if (key instanceof ThreadMonitorNode) {
        return ((ThreadMonitorNode)key).kind != EdgeKind.WAITING;
      }
    }
    return true;
  }
}
