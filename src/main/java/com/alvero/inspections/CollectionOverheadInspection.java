/*
 * Wires the collection-overhead inspection together. Two numeric options cap how many collections
 * per class are listed and how small a collection may be. collectChunks runs
 * CollectionOverheadFactory with those options, and the results table is a CollectionOverheadRun
 * that reads the entries map this class keeps.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntMap;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.n.inspection_view.NumberOption;
import com.alvero.n.inspection_view.OptionControl;


public final class CollectionOverheadInspection extends AbstractChunkInspection {
  public CollectionOverheadInspection(HeapSnapshot snapshot, SnapshotObject roots,
      InspectionsPanel panel) {
    super(DISPLAY_NAME, snapshot, roots, "collection-overhead", panel);
  }

  protected ChunkTableEditor filterCandidates() {
    return new CollectionOverheadRun(this, getSnapshot());
  }

  @Override protected ChunkProvider collectChunks(SnapshotObject roots) {
    // Both options are read here, so createOptions must already have assigned them when chunks are
    // collected.
    CollectionOverheadFactory factory = new CollectionOverheadFactory(roots,
        maxCountOption.getIntValue(), minSizeOption.getIntValue());
    // The factory's entries map is kept so that the results table can look up each collection's
    // ratio and size by object id.
    entries = factory.entries;
    return factory;
  }

  @Override protected String getDescription() {
    return "Find collections with biggest memory usage overhead of storing their elements.\n\n" +
        "Possible solution: change initial capacity, load factor, use different collection class or " +
        "a more effective collection library.";
  }

  @Override protected OptionControl[] createOptions() {
    // Defaults: list up to 20 collections per class, and ignore collections that use fewer than
    // 1024 bytes.
    maxCountOption = new MaxCollectionCountOption(this,
        "Show up to ", 20, " collections of each class with biggest overhead per element",
        "max-collection-count");
    minSizeOption = new MinCollectionSizeOption(this,
        "Ignore collections using less than ", 1024, " bytes to store their elements",
        "min-collection-size");
    return new OptionControl[] { maxCountOption, minSizeOption };
  }

  @Override protected ChunkTable createResultTable() {
    return filterCandidates();
  }

  private NumberOption maxCountOption;
  private NumberOption minSizeOption;
  private static final String INSPECTION_NAME = "Collections with biggest storage overhead inspection";
  private static final String DISPLAY_NAME = "Collections with biggest storage overhead";
  IntMap<ChainNode> entries;
}
