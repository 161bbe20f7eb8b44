/*
 * Runs the null-fields inspection over a candidate object set and shows the results in a
 * NullFieldsPanel. createView builds the panel, whose table model also installs instanceCounter.
 * createOptions builds the percent, minimum-instance and ignore-filtered options. countFor reads
 * all of these, so both methods must run before it. countFor then rebuilds NullFieldScanner with
 * the current option values and refreshes the table, which reads result2 back through the table
 * model.
 */
package com.alvero.inspections;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.inspection_view.IgnoreFilteredOption;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.n.inspection_view.NumberOption;
import com.alvero.n.inspection_view.OptionControl;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.heap.dominators.ObjectCountColumn2;
import com.alvero.treetable.TableScrollPane;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.scroll.ContentScrollPane;

import java.awt.EventQueue;

import javax.swing.JComponent;

public final class NullFieldsInspection extends CandidateFilterInspection {
  private static final String NAME = "Null fields";
  private static final String INSPECTION_NAME = NAME + " inspection";
  private NullFieldsPanel view;
  NullFieldScanner result2;
  private NumberOption percentOption;
  private NumberOption minInstancesOption;
  SnapshotObject viewSet;
  ObjectCountColumn2 instanceCounter;
  private IgnoreFilteredOption classesOption;

  public NullFieldsInspection(HeapSnapshot snapshot, SnapshotObject candidates, InspectionsPanel panel) {
    super(NAME, snapshot, candidates, "null-fields", panel);
  }

  @Override
  protected JComponent createView() {
    view = new NullFieldsPanel(this, getSnapshot());
    if (view == null) throw new IllegalStateException("Method must not return null");
    return view;
  }

  protected TableScrollPane filterCandidates() {
    TableScrollPane result = view.tree;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  protected String getDescription() {
    String result = "Find instance fields with high percentage of 'null' values.\nProblem: possible memory waste.\nPossible solutions: if some of the fields are not used, get rid of them;\nrarely assigned fields can be moved to subclasses in the class hierarchy.";
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  protected int countFor(SnapshotObject viewSet) {
    // Clearing result2 and refreshing first makes the table model return no rows while the new
    // scan runs.
    result2 = null;
    SwingUtils.runOnEdt(view.table::refreshTree);

    this.viewSet = viewSet;
    // The instance column is given the size of the whole candidate set, not the size of viewSet.
    instanceCounter.setObjectCount(candidates.count());
    result2 = new NullFieldScanner(getSnapshot(), viewSet, percentOption.getIntValue(), minInstancesOption.getIntValue(), classesOption.isChecked());
    // This second refresh is queued after result2 is assigned, so the table builds its rows from
    // the new entries.
    EventQueue.invokeLater(view.table::refreshTree);
    // The count returned is the number of reported fields, not a number of objects.
    return result2.getEntries().length;
  }

  @Override
  protected OptionControl[] createOptions() {
    // The defaults report fields that are null in at least 50 percent of instances, in classes
    // with at least 10 instances.
    percentOption = new NullPercentOption(this, "Show fields with 'null' in at least ", 50, "% of instances", "nulls-percent");
    minInstancesOption = new MinInstancesOption(this, "Show classes with at least ", 10, " instances", "min-instances");

    classesOption = new IgnoreFilteredOption(this);

    return new OptionControl[]{
        percentOption,
        minInstancesOption,
        classesOption,
    };
  }

  NullFieldEntry getEntry(ObjectRecord rec) {
    if (rec == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // Rows built by NullFieldsTableModel carry their NullFieldEntry as target; a row without one
    // fails here rather than in a renderer.
    NullFieldEntry result = (NullFieldEntry) rec.target;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  protected ContentScrollPane createProgressListener() {
    TableScrollPane result = filterCandidates();
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }
}
