/*
 * Selects the objects whose snapshot.getDominator id is a class whose name matches a regex,
 * optionally also counting a match anywhere in the superclass chain. evaluate first marks the
 * matching ids among the snapshot's root ids. It then scans object ids 1 up to the object count
 * minus 1 against that set, and finally releases the temporary set.
 */
package com.alvero.query.filter;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.util.Patterns;

import java.util.regex.Matcher;

public final class ColumnRegexFilter extends Filter {
  /**
   * One Matcher is reset for each name, so evaluations must not run on two threads at once.
   */
  private final Matcher matcher;

  private final boolean includeParents;

  public ColumnRegexFilter(String regex, boolean includeParents) {
    super();
    if (regex == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    matcher = Patterns.compile(regex);
    this.includeParents = includeParents;
  }

  /**
   * Returns the same Matcher that matchesColumn resets, not a fresh one.
   */
  public Matcher getMatcher() {
    if (matcher == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return matcher;
  }

  private boolean matchesColumn(HeapSnapshot snapshot, int columnId) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    ClassDescriptor column = snapshot.getClass(columnId);
    if (matcher.reset(column.getName()).matches()) {
      return true;
    }
    // With includeParents, a class also matches when a class in its superclass chain matches,
    // checked recursively. Class descriptors hold no subclass list; a walk down as well as up
    // would never end.
    if (!includeParents) {
      return false;
    }
    // A super index of 0 ends the chain; for example, with includeParents, a direct subclass of a
    // matching class matches after one recursive step.
    int superId = column.getSuperIndex();
    if (superId != 0 && matchesColumn(snapshot, superId)) {
      return true;
    }
    return false;
  }
  @Override
  public SnapshotObject evaluate(HeapSnapshot snapshot) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    SnapshotObject matchedColumns = snapshot.newObjectSet();
    for (int rootId : snapshot.getRootIds()) {
      if (matchesColumn(snapshot, rootId)) {
        matchedColumns.set(rootId);
      }
    }
    SnapshotObject selected = snapshot.newObjectSet();
    int totalCount = snapshot.getAllObjects().size();
    // Ids start at 1, so object 0 is never selected.
    for (int objectId = 1; objectId < totalCount; objectId++) {
      int columnId = snapshot.getDominator(objectId);
      if (matchedColumns.contains(columnId)) {
        selected.set(objectId);
      }
    }
    // The class set is needed only during the scan and is handed back to the snapshot afterward.
    snapshot.releaseSet(matchedColumns);
    return selected;
  }
}
