/*
 * Computes the objects reachable from a start set by following references only through objects in
 * a target set, with optional per-class rules on which reference fields may be followed. evaluate
 * builds the rules from the links, then expands from each start object not yet reached. expand
 * runs rounds over a work list, and visit walks depth-first, deferring nodes beyond depth 1000 to
 * the next round. A start object is always included even when it lies outside the target set;
 * every other object is added only if the target set holds it.
 */
package com.alvero.query.filter;


import com.alvero.util.collections.IntArrayValue;
import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.DominatorSets;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.NamedStringLists;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.snapshot.BitIterator;
import com.alvero.util.Asserts;

import java.util.ArrayList;

public class TransitiveFilter extends Filter {
  private final Filter start;

  private final Filter target;

  /**
   * Each entry names a class by its full name, and its inputs and outputs go into that class's
   * FieldVisibility rule.
   */
  private final NamedStringLists[] links;

  public TransitiveFilter(Filter start, Filter target, NamedStringLists[] links) {
    super();
    this.start = start;
    this.target = target;
    this.links = links;
  }
  @Override
  public final SnapshotObject evaluate(HeapSnapshot snapshot) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    SnapshotObject result = snapshot.newObjectSet();
    // The start and target sets are each evaluated once, before any walking begins.
    SnapshotObject oset1 = start.evaluate(snapshot);
    SnapshotObject targetSet = target.evaluate(snapshot);
    FieldVisibility[] visibilityRules = findLinkedColumns(snapshot);

    BitIterator iterator = oset1.iterator();

    while (iterator.advance()) {
      int objectId = iterator.getCurrent();
      // A start object already reached from an earlier one is skipped, because expand requires its
      // start to be unseen.
      if (result.contains(objectId)) continue;
      expand(snapshot, objectId, result, targetSet, visibilityRules);
    }
    return result;
  }

  private FieldVisibility[] findLinkedColumns(HeapSnapshot snapshot) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    ArrayList<FieldVisibility> rules = new ArrayList<>();
    // Only the first root class whose name equals a link's name becomes a rule; a link naming no
    // root class adds nothing.
    for (NamedStringLists link : links) {
      int[] rootIds = snapshot.getRootIds();
      for (int rootId : rootIds) {
        ClassDescriptor typeDescriptor = snapshot.getClass(rootId);
        if (!link.getName().equals(typeDescriptor.getName())) continue;
        FieldVisibility visibilityRule =
            new FieldVisibility(rootId, link.getInputs(), link.getOutputs(), snapshot);
        rules.add(visibilityRule);
        break;
      }
    }
    return rules.toArray(new FieldVisibility[0]);
  }

  private void expand(HeapSnapshot snapshot, int startId, SnapshotObject seen, SnapshotObject target, FieldVisibility[] rules) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (seen == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (target == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    if (rules == null) {
      throw new IllegalArgumentException("Parameter 5 must not be null");
    }
    // Id 0 and an already seen start both break expand's preconditions.
    if (startId == 0) {
      Asserts.fail();
    }
    if (seen.contains(startId)) {
      Asserts.fail();
    }
    IntArrayValue work = new IntArrayValue();
    work.add(startId);
    boolean initial = true;
    // Each round copies and clears the work list, so visit can append deferred nodes for the next
    // round while this round is iterated.
    while (!work.isEmpty()) {
      int[] elements = work.toArray();
      work.clear();
      for (int element : elements) {
        // A deferred node may have been reached by another path after it was queued, so it is
        // checked again.
        if (seen.contains(element)) continue;
        // Depth restarts at 0 for each deferred node. Only the first round forces inclusion, and
        // that round holds just the start object.
        visit(snapshot, element, seen, 0, work, target, rules, initial);
      }
      initial = false;
    }
  }

  private void visit(HeapSnapshot snapshot, int current, SnapshotObject result, int depth, IntArrayValue work, SnapshotObject target, FieldVisibility[] rules, boolean force) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (result == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (work == null) {
      throw new IllegalArgumentException("Parameter 5 must not be null");
    }
    if (target == null) {
      throw new IllegalArgumentException("Parameter 6 must not be null");
    }
    if (rules == null) {
      throw new IllegalArgumentException("Parameter 7 must not be null");
    }
    if (result.contains(current)) {
      Asserts.fail();
    }
    // Objects outside the target set are neither marked nor expanded, so the walk never passes
    // through them.
    if (!target.contains(current) && !force) return;
    // Marking before the neighbor loop stops cycles; for example, for A referencing B referencing
    // A, the walk stops when B finds A already in the set.
    result.set(current);
    int refCount = snapshot.getRefCount(current);
    // References are walked from the highest slot down to 0, and id 0 entries are skipped.
    for (int i = refCount - 1; i >= 0; i--) {
      int neighbor = snapshot.getReference(current, i);
      if (neighbor == 0 || result.contains(neighbor) || !canTraverse(current, i, snapshot, rules))
        continue;
      // Recurse up to a fixed depth, then defer to the work list to bound the stack
      if (depth < 1000) {
        visit(snapshot, neighbor, result, depth + 1, work, target, rules, false);
        continue;
      }
      // Beyond depth 1000 the neighbor is queued, possibly more than once; the seen check in
      // expand drops the duplicates.
      work.add(neighbor);
    }
  }

  /**
   * A reference field may be followed unless a rule applies to the parent and excludes that field.
   * A rule applies when DominatorSets.isDominatedBy reports the parent as dominated by the rule's
   * class id. With no rules, every field is allowed.
   */
  protected boolean canTraverse(int parent, int field, HeapSnapshot snapshot, FieldVisibility[] visibleFields) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (visibleFields == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    for (FieldVisibility rule : visibleFields) {
      if (!DominatorSets.isDominatedBy(snapshot, parent, rule.getTypeId())) continue;
      if (!rule.isFieldIncluded(field)) {
        return false;
      }
    }
    return true;
  }
}
