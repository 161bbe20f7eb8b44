/*
 * Answers context lookups for the dominators table from its single selected row. Keys are matched
 * by identity. An IndexPair row yields itself as the path element, or an ObjectId resolved through
 * DominatorsView.getObjectIndex. An ObjectRange row yields a selection source over its ids, and
 * the hint and view set do not depend on the selection.
 */
package com.alvero.explorer.outgoing;

import com.alvero.heap.model.IndexPair;
import com.alvero.heap.model.ObjectId;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;
import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import org.jetbrains.annotations.NotNull;

final class BiggestObjectsProvider extends UiContext {
  @NotNull final DominatorsView owner;
  private BiggestObjectsProvider(DominatorsView owner) {
    this.owner = owner;
  }
  @Override
  public Object getValue(@NotNull ContextKey key) {
    if (ContextKey.PATH_ELEMENT == key) {
      Object element = owner.table.getSingleSelected();
      // No selection, or a range row, gives null here.
      return (element instanceof IndexPair) ? element : null;
    }
    if (ContextKey.MEM_OBJECT == key) {
      Object element = owner.table.getSingleSelected();
      if (!(element instanceof IndexPair)) return null;
      return new ObjectId(DominatorsView.getObjectIndex((IndexPair) element, owner.snapshot));
    }
    if (ContextKey.MEM_OBJECT_GROUP == key) {
      Object element = owner.table.getSingleSelected();
      // Only ranges supply a group; single objects are served by the key above.
      if (!(element instanceof ObjectRange)) return null;
      return ((ObjectRange) element).newSource();
    }
    if (ContextKey.HINT == key)
      return new HelpHint(HelpTopics.biggestObjects, "Biggest objects (dominators): view individual objects that retain most of memory");
    if (key == ContextKey.VIEW_SET)
      return owner.dominators.getSnapshot();
    return null;
  }

  public BiggestObjectsProvider(DominatorsView owner, AccessMarker marker) {
    this(owner);
  }

}
