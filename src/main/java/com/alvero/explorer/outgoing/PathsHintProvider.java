/*
 * Answers context lookups for the explorer's table from its current single selection. Actions use
 * it to find the selected path element, its object, an object group, the help hint or the viewed
 * object ids.
 */
package com.alvero.explorer.outgoing;

import com.alvero.heap.model.IndexPair;
import com.alvero.heap.model.ObjectId;
import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;

final class PathsHintProvider extends UiContext {
  final PathsExplorer owner;

  PathsHintProvider(PathsExplorer explorer) {
    owner = explorer;
  }

  @Override
  public Object getValue(ContextKey key) {
    if (key == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    if (ContextKey.PATH_ELEMENT == key) {
      Object selected = owner.table.getSingleSelected();
      if (!(selected instanceof IndexPair)) {
        return null;
      }
      return selected;
    } else if (ContextKey.MEM_OBJECT == key) {
      // Reuses the PATH_ELEMENT lookup, so a non-IndexPair selection yields null here too; the
      // object returned is the pair's source.
      IndexPair pathElement = (IndexPair)getValue(ContextKey.PATH_ELEMENT);
      return pathElement != null ? new ObjectId(pathElement.getSource()) : null;
    } else if (ContextKey.MEM_OBJECT_GROUP == key) {
      Object selected = owner.table.getSingleSelected();
      if (!(selected instanceof ObjectRange)) {
        return null;
      }
      return ((ObjectRange)selected).newSource();
    } else if (ContextKey.HINT == key) {
      // Path mode gives the paths help header, and list mode gives the object explorer hint.
      return owner.twoObjectMode ?
        PathsExplorer.HEADER :
              new HelpHint(HelpTopics.objectsViewExplorer, "Object explorer: incoming references");
    } else if (key == ContextKey.VIEW_SET) {
      return owner.objectIds;
    }

    return null;
  }
}
