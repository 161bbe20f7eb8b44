/*
 * Inspection that finds thread local variables in a snapshot. collectChunks passes the objects and
 * the weak/soft option to ThreadLocalValueFinder. The resulting chunks are shown in a
 * ThreadLocalResults table. createView places that table above tabs holding the
 * paths-to-ThreadLocal view and an allocations view.
 */
package com.alvero.inspections;

import java.util.Arrays;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.inspection_view.BooleanOption;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.n.inspection_view.OptionControl;
import com.alvero.views.AllocationsView;
import com.alvero.views.TabbedContentPanel;

public final class ThreadLocalInspection extends AbstractChunkInspection {
  private static final String NAME = "Thread local variables";
  private static final String INSPECTION_NAME = "Thread local variables inspection";

  public ThreadLocalInspection(HeapSnapshot heap, SnapshotObject objects, InspectionsPanel panel) {
    super(NAME, heap, objects, "thread-locals", panel);
  }

  @Override
  protected JComponent createView() {
    // The table is also kept in the inherited table field, not only embedded in the panel.
    table = createResultsView();
    return new TabbedContentPanel(table, Arrays.asList(new ThreadLocalPathsAction(getSnapshot()), new AllocationsView(getSnapshot())))
        .getComponent();
  }

  protected ChunkTableEditor createResultsView() {
    return new ThreadLocalResults(this, getSnapshot());
  }

  @Override
  protected ChunkProvider collectChunks(SnapshotObject objects) {
    // ignoreWeakSoftOption is set only in createOptions, so that must run before this call;
    // otherwise the field is null.
    return new ThreadLocalValueFinder(objects, ignoreWeakSoftOption.isChecked());
  }

  @Override
  protected String getDescription() {
    return "Find thread local variables.\n" +
        "Possible problem: such objects are potential memory leaks.\n" +
        "Possible solution: clear thread local variables explicitly.";
  }

  private BooleanOption ignoreWeakSoftOption;

  @Override
  protected OptionControl[] createOptions() {
    // The option defaults to checked, so thread locals that are weak or soft references are
    // ignored unless the user clears it.
    ignoreWeakSoftOption = new BooleanOption(this, "thread-locals-ignore-weak-soft",
        "Ignor_e thread local variables which are weak/soft references themselves", true);
    return new OptionControl[]{ignoreWeakSoftOption};
  }

  @NotNull
  @Override
  protected ChunkTable createResultTable() {
    // Each call builds a new ThreadLocalResults instead of returning the table that createView
    // stored.
    return createResultsView();
  }
}
