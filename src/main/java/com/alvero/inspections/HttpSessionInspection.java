/*
 * Finds non-serializable objects inside HTTP session attributes. heap starts as an empty object
 * set and is handed to each HttpSessionGroupProvider, which adds the session objects it finds.
 * HttpSessionColumnRenderer and HttpSessionSourceProvider read that same set to tag rows and to
 * seed the paths view. createView places the results table in a tabbed panel together with a
 * session paths view and an allocations view.
 */
package com.alvero.inspections;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.n.inspection_view.OptionControl;
import com.alvero.views.AbstractView;
import com.alvero.views.AllocationsView;
import com.alvero.views.TabbedContentPanel;

import java.util.Arrays;

import javax.swing.JComponent;

public final class HttpSessionInspection extends AbstractChunkInspection {
  private static final String NAME = "Non-serializable attributes in HTTP session";
  private static final String RESULTS_NAME = "Non-serializable attributes in HTTP session inspection";
  final SnapshotObject heap;

  public HttpSessionInspection (final HeapSnapshot snapshot, final SnapshotObject objects, final InspectionsPanel panel) {
    super(NAME, snapshot, objects, "http-session-serialization", panel);
    if (objects == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    heap = snapshot.newObjectSet();
  }

  @Override
  protected JComponent createView () {
    // The table built here is stored in table before the tabbed panel wraps it.
    table = createResults();
    final JComponent component = new TabbedContentPanel<>(table, Arrays.asList(new AbstractView[] { new HttpSessionPathsView(this), new AllocationsView(getSnapshot()) })).getComponent();
    if (component == null)
      throw new IllegalStateException("Method must not return null");
    return component;
  }

  protected ChunkTableEditor createResults () {
    return new SerializationResults(this, getSnapshot());
  }

  @Override
  protected ChunkProvider collectChunks (final SnapshotObject objects) {
    // Passing heap lets the provider fill the set that the renderer and the paths source later
    // read.
    return new HttpSessionGroupProvider(objects, heap);
  }

  @Override
  protected String getDescription() {
    final String string = "Find non-serializable objects inside HTTP session attributes.\n" +
        "Possible problem: serializing HTTP session can cause java.io.NotSerializableException.\n" +
        "Possible solution: make sure HTTP session attributes are serializable and do not refer to non-serializable objects,\n" +
        "or use 'transient' modifier for fields not intended for serialization.";
    if (string == null)
      throw new IllegalStateException("Method must not return null");
    return string;
  }

  @Override
  protected OptionControl[] createOptions() {
    // The inspection has no options.
    return new OptionControl[0];
  }

  @Override
  protected String getEmptyMessage() {
    // The group provider returns no groups for vanilla HPROF snapshots, so this message states the
    // reason in place of the generic empty text.
    if (project.isVanillaHprof()) {
      final String string = "This inspection is not available for HPROF snapshots. Find detail in the Help.";
      if (string != null)
        return string;
    } else {
      final String string = super.getEmptyMessage();
      if (string != null)
        return string;
    }
    throw new IllegalStateException("Method must not return null");
  }

  @Override
  protected ChunkTable createResultTable () {
    // Each call creates a new SerializationResults, separate from the one that createView stores
    // in table.
    return createResults();
  }
}
