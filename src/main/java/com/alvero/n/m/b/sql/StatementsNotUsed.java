/*
 * Inspection whose rows come from the base class's collectUnused, applied to the plain and
 * prepared statement tables. Its description presents these as statements that were opened but
 * never used for a query operation. Its groupings match those of the other statement inspections:
 * class, connection URL, prepared statement SQL, and creation stack.
 */
package com.alvero.n.m.b.sql;

import com.alvero.backtrace.Inspection;
import com.alvero.backtrace.InspectionView;
import com.alvero.backtrace.TreeNode;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.snapshot.SnapshotDatabase;

import java.util.ArrayList;

public final class StatementsNotUsed extends Inspection
{
  public StatementsNotUsed(SnapshotDatabase database, InspectionsPanel inspectionsPanel)
  {
    super("Statements opened but not used", "statement-not-used", database, inspectionsPanel);
  }

  @Override
  protected void populate(InspectionView view)
  {
    view.groupBy("Statement Class", "Class", "SQL.Prepared Statement", "SQL.Statement");
    view.groupBy("Connection URL", "Database", "SQL");
    view.groupBy("Prepared Statement SQL", "SQL", "SQL.Prepared Statement");
    view.groupByClass("Statement Create Stack", "SQL.Statement", "SQL.Prepared Statement");
  }

  @Override
  protected String getDescription()
  {
    return "Find statements which have been opened but no query operations have been performed."
        + "\n\nPossible problems: incorrect code."
        + "\n\nRecommendation: examine how the statements are created and accessed.";
  }

  @Override
  protected void collectRows(ArrayList<TreeNode> inspections)
  {
    // Each call appends to the same list, so results from both statement tables appear together.
    collectUnused("SQL.Statement", inspections);
    collectUnused("SQL.Prepared Statement", inspections);
  }
}
