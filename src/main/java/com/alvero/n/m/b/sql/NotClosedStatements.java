/*
 * Reports statements that were opened and never closed, for both plain statements
 * ("SQL.Statement") and prepared statements ("SQL.Prepared Statement"). The base class's
 * collectOpenClose gathers the matching rows from each table into one shared list. populate sets
 * up four groupings: statement class, connection URL, the SQL text of prepared statements, and the
 * stack where the statement was created.
 */
package com.alvero.n.m.b.sql;

import com.alvero.backtrace.Inspection;
import com.alvero.backtrace.InspectionView;
import com.alvero.backtrace.TreeNode;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.snapshot.SnapshotDatabase;

import java.util.ArrayList;

public final class NotClosedStatements extends Inspection
{
  public NotClosedStatements(SnapshotDatabase database, InspectionsPanel inspectionsPanel)
  {
    super("Not closed statements", "statements-not-closed", database, inspectionsPanel);
  }

  @Override
  protected void populate(InspectionView inspectionView)
  {
    inspectionView.groupBy("Statement Class", "Class", "SQL.Prepared Statement", "SQL.Statement");
    inspectionView.groupBy("Connection URL", "Database", "SQL");
    // Only prepared statements carry SQL text at creation, so this grouping names just that table.
    inspectionView.groupBy("Prepared Statement SQL", "SQL", "SQL.Prepared Statement");
    inspectionView.groupByClass("Statement Create Stack", "SQL.Statement", "SQL.Prepared Statement");
  }

  @Override
  protected String getDescription()
  {
    return "Find database statements which have not been closed so far."
        + "\n\nPossible problems: incorrect code; resource leak."
        + "\n\nRecommendation: analyze the code which handles statements and "
        + "ensure that statement's close() is explicitly called in finally block.";
  }

  @Override
  protected void collectRows(ArrayList<TreeNode> inspections)
  {
    // Both tables add to the same list, so plain and prepared statements appear side by side in
    // the results.
    collectOpenClose("SQL.Statement", inspections);
    collectOpenClose("SQL.Prepared Statement", inspections);
  }
}
