/*
 * Records which classes are Reference types with a referent field, and where that field sits, then
 * answers slot queries from those tables. The constructor fills general, weak, soft and final
 * tables and finds the unfinalized static of java.lang.ref.Finalizer; applyKeepSettings rewrites
 * graph entries from three boolean properties.
 */
package com.alvero.heap.writer;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.deobfuscator.FieldName;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.heap.model.ClassDescriptor;
import com.alvero.util.Asserts;

public final class ReferenceFilter {

  public ReferenceFilter(int[] classes, HeapIndex writer1) {
    // Set before the loop because hasReferent and isInstanceOf read graph through this object.
    graph = writer1;
    for (int cls : classes) {
      // hasReferent stores the offset as a side effect, and the continues end the chain: a weak
      // class is never tested as soft or final.
      if (plainRefs.hasReferent(cls)) {
        if (weakRefs.hasReferent(cls)) {
          continue;
        }
        if (softRefs.hasReferent(cls)) {
          continue;
        }
        if (finalRefs.hasReferent(cls)) {
          if (finalizerId == 0) {
            ClassDescriptor ce = writer1.getEntry(cls);
            if ("java.lang.ref.Finalizer".equals(ce.getName())) {
              for (int n = 0; n < ce.getFieldCount(); n++) {
                FieldName fv = ce.getStaticField(n);
                if (fv == null) {
                  Asserts.fail();
                }
                if ("unfinalized".equals(fv.getName())) {
                  finalizerId = cls;
                  // E.g. unfinalized as static field 2 gives offset 7; the finalizerId == 0 test
                  // keeps only the first match.
                  finalizerOffset = 4 + 1 + n;
                  break;
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Returns flat pairs, class id then offset + 1, for every general table entry, leaving out soft
   * ones when soft is set; e.g. class 12 at offset 3 adds 12, 4.
   */
  public
  int[] listKeptRefs(boolean soft) {
    IntArrayValue r = new IntArrayValue();

    plainRefs.referents.forEachEntry(
        (id, value) -> {
          if (value == null) {
            Asserts.fail();
          }
          if (soft && softRefs.referents.containsKey(id)) {
            return true;
          }
          r.add(id);
          r.add(value + 1);
          return true;
        });
    return r.toArray();
  }

  public boolean isKeptRef(int from, int offset) {
    if (plainRefs.isReferentAt(from, offset)) {
      return false;
    }
    if (from == finalizerId && offset == finalizerOffset) {
      return false;
    }
    return true;
  }

  public boolean isDroppedRef(int from, int offset) {
    if (finalRefs.isReferentAt(from, offset)) {
      return true;
    }
    if (from == finalizerId && offset == finalizerOffset) {
      return true;
    }
    return false;
  }

  void applyKeepSettings() {
    boolean keepWeakRefs = ConfigProperties.getBoolean("yjp.keep.weak.refs", true);
    boolean keepSoftRefs = ConfigProperties.getBoolean("yjp.keep.soft.refs", true);
    boolean keepFinalizerRefs = ConfigProperties.getBoolean("yjp.keep.finalizer.refs", true);

    // With all three at their default true, nothing changes.
    if (keepSoftRefs && keepWeakRefs && keepFinalizerRefs) {
      return;
    }

    // Id 0 is skipped. Keyed by graph.getLength(id), the weak, soft, then final tables are tried,
    // each only when that kind is not kept, and the first hit wins; e.g. offset 2 gives
    // graph.set(id, 0, 3).
    for (int id = 1; id < graph.size(); id++) {
      int len = graph.getLength(id);
      Integer fv = null;
      if (!keepWeakRefs) {
        fv = weakRefs.referents.get(len);
      }
      if (fv == null && !keepSoftRefs) {
        fv = softRefs.referents.get(len);
      }
      if (fv == null && !keepFinalizerRefs) {
        fv = finalRefs.referents.get(len);
      }
      if (fv != null) {
        graph.set(id, 0, 1 + fv);
      }
    }

    if (!keepFinalizerRefs && finalizerId != 0) {
      graph.set(finalizerId, 0, finalizerOffset);
    }
  }

  boolean isInstanceOf(int classId, String name) {
    // Exact name match walking superclasses until getSuperIndex returns 0, so a class matches its
    // own name.
    ClassDescriptor ce = graph.getEntry(classId);
    if (name.equals(ce.getName())) {
      return true;
    }
    int id = ce.getSuperIndex();
    if (id == 0) {
      return false;
    }
    return isInstanceOf(id, name);
  }

  private final ReferenceKind plainRefs =
      new ReferenceKind(this, "java.lang.ref.Reference");
  private final ReferenceKind weakRefs =
      new ReferenceKind(this, "java.lang.ref.WeakReference");
  private final ReferenceKind softRefs =
      new ReferenceKind(this, "java.lang.ref.SoftReference");
  private final ReferenceKind finalRefs =
      new ReferenceKind(this, "java.lang.ref.FinalReference");
  public int finalizerId;
  public int finalizerOffset;

  final HeapIndex graph;
}
