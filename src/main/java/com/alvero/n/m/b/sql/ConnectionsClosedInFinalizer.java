/*
 * Defines an inspection that reports database connections closed in a finalizer. Its rows come
 * from the base class's collectFinalizers over the "SQL" table, and populate offers three ways to
 * group them: by connection URL, by connection class, and by the stack where the connection was
 * opened.
 */
package com.alvero.n.m.b.sql;

import com.alvero.backtrace.Inspection;
import com.alvero.backtrace.InspectionView;
import com.alvero.backtrace.TreeNode;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.snapshot.SnapshotDatabase;

import java.util.ArrayList;

public final class ConnectionsClosedInFinalizer extends Inspection
{
  public ConnectionsClosedInFinalizer(SnapshotDatabase database, InspectionsPanel inspectionsPanel)
  {
    super("Connections closed in finalizer", "connections-closed-in-finalizer", database,
        inspectionsPanel);
  }

  @Override
  protected void populate(InspectionView inspectionView)
  {
    // All three groupings apply to the "SQL" table, the same table that collectRows passes to
    // collectFinalizers below.
    inspectionView.groupBy("Connection URL", "Database", "SQL");
    inspectionView.groupBy("Connection Class", "Class", "SQL");
    inspectionView.groupByClass("Connection Open Stack", "SQL");
  }

  @Override
  protected String getDescription()
  {
    return "Find database connections which have been closed in their finalize() method."
        + "\n\nPossible problems: incorrect code; resource leak."
        + "\n\nRecommendation: analyze the code which handles connections and "
        + "ensure that connection's close() is explicitly called in finally block.";
  }

  @Override
  protected void collectRows(ArrayList<TreeNode> inspections)
  {
    collectFinalizers("SQL", inspections);
  }
}
