/*
 * Class list for the loader-paths tab, reading the snapshot through its outer tab. For a non-empty
 * selection, it takes the root dominator of the selection's first index and sets the
 * distribution's class filter to that dominator's class node. It then adds the class node of every
 * root whose root dominator is the same. An empty selection leaves both the filter and the set
 * untouched.
 */
package com.alvero.ui;

import com.alvero.heap.model.CacheableKey;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.heap.dominators.ClassDistribution;
import com.alvero.views.PackageClassListView;

import java.util.HashSet;

class LoaderPathsFilter extends PackageClassListView {
  final LoaderPathsTab outer;

  LoaderPathsFilter(LoaderPathsTab outer, HeapSnapshot snapshot, boolean flag) {
    super(snapshot, flag);
    this.outer = outer;
  }

  @Override
  public void collectClasses(SnapshotObject object, HashSet<CacheableKey> classes, ClassDistribution distribution) {
    if (!object.isEmpty()) {
      // Only the first selected index is used; any other selected entries are ignored.
      int index = object.getFirst();
      int dominator = this.outer.snapshot.getRootDominator(index);
      distribution.classFilter = this.outer.snapshot.getClassNode(dominator);
      int[] rootIds = this.outer.snapshot.getRootIds();
      int count = rootIds.length;

      // Collect the classes of all roots sharing the selected loader's dominator
      for(int i = 0; i < count; ++i) {
        int rootId = rootIds[i];
        // Example: root ids 10, 11 and 12 with dominators 5, 7 and 5, and a selection whose
        // dominator is 5, add the classes of 10 and 12. Duplicate class nodes collapse in the
        // HashSet.
        if (dominator == this.outer.snapshot.getRootDominator(rootId)) {
          classes.add(this.outer.snapshot.getClass(rootId).getNode());
        }
      }

    }
  }
}
