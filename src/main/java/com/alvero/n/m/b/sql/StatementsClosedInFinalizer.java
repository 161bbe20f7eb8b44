/*
 * Reports plain and prepared statements that were closed in a finalizer. Rows from both statement
 * tables are collected through the base class's collectFinalizers. populate offers the same four
 * groupings as the not-closed statements inspection: statement class, connection URL, prepared
 * statement SQL, and creation stack.
 */
package com.alvero.n.m.b.sql;

import com.alvero.backtrace.Inspection;
import com.alvero.backtrace.InspectionView;
import com.alvero.backtrace.TreeNode;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.snapshot.SnapshotDatabase;

import java.util.ArrayList;

public final class StatementsClosedInFinalizer extends Inspection
{
  public StatementsClosedInFinalizer(SnapshotDatabase database, InspectionsPanel inspectionsPanel)
  {
    super("Statements closed in finalizer", "statements-closed-in-finalizer", database,
        inspectionsPanel);
  }

  @Override
  protected void populate(InspectionView view)
  {
    // Statement class grouping covers both tables, while the SQL-text grouping below applies only
    // to prepared statements.
    view.groupBy("Statement Class", "Class", "SQL.Prepared Statement", "SQL.Statement");
    view.groupBy("Connection URL", "Database", "SQL");
    view.groupBy("Prepared Statement SQL", "SQL", "SQL.Prepared Statement");
    view.groupByClass("Statement Create Stack", "SQL.Statement", "SQL.Prepared Statement");
  }

  @Override
  protected String getDescription()
  {
    return "Find database statements which have been closed in their finalize() method."
        + "\n\nPossible problems: incorrect code; resource leak."
        + "\n\nRecommendation: analyze the code which handles statements and "
        + "ensure that statement's close() is explicitly called in finally block.";
  }

  @Override
  protected void collectRows(ArrayList<TreeNode> inspections)
  {
    // Both tables add to the one list, so finalizer-closed plain and prepared statements are
    // listed together in the same view.
    collectFinalizers("SQL.Statement", inspections);
    collectFinalizers("SQL.Prepared Statement", inspections);
  }
}
