/*
 * Finds arrays of at least minLength elements whose elements all hold one value. It groups them by
 * class and by that value, and turns each group into an ArrayNode chunk labelled with the class
 * name and the shared value. A group's byte figure is the sum of bytesOf over its members.
 */
package com.alvero.inspections;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.JavaTypes;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.Icons;
import com.alvero.ui.ProgressCounter;
import com.alvero.ui.ProgressTracker;
import com.alvero.ui.RichTextBuilder;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.explorer.outgoing.PrimitiveElement;
import com.alvero.util.MutableLong;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class DuplicateValueGroups implements ChunkProvider {
  public DuplicateValueGroups(HeapSnapshot snapshot, SnapshotObject roots, int minLength) {
    // Capacity 1000 with load factor 1.0 leaves room for at least 1000 groups before the map
    // resizes.
    HashMap<MapKey, IntArrayValue> map = new HashMap<>(1000, 1.0f);
    MutableLong value = new MutableLong();
    ProgressCounter pr = ProgressTracker.getCurrent().createCounter(roots);
    while (pr.advance()) {
      int obj = pr.getValue();
      if (snapshot
          .isArrayObject(
              obj) && snapshot.getArrayLengthTotal(obj) >= minLength && snapshot.isUniformArray(obj)) {
        int clsId = snapshot.getDominator(obj);
        // arrays are grouped by their class and by their first element
        MapKey key;
        if (snapshot.isPrimitiveArray(obj)) {
          // value is reset before each read, so a previous array's value cannot leak into this
          // key; the callback stores what forEachValue reports for the range 0 to 1.
          value.setValue(0L);
          snapshot.forEachValue(obj, (elem, index) -> value.setValue(elem), 0L, 1L);
          key = new MapKey(true, clsId, value.getValue());
        } else {
          final int firstElem = snapshot.getReference(obj, 1);
          // Reference arrays are keyed only on whether the first element is null (0) or not, so
          // all uniform non-null reference arrays of one class share a single group.
          key = new MapKey(false, clsId, firstElem == 0 ? 0L : 1L);
        }
        map
            .computeIfAbsent(key, k -> new IntArrayValue(2))
            .add(obj);
      }
    }
    List<ChunkEntry> list = new ArrayList<>();
    for (Map.Entry<MapKey, IntArrayValue> e : map.entrySet()) {
      MapKey key = e.getKey();
      IntArrayValue indices = e.getValue();
      long bytes = 0;
      for (int i = 0; i < indices.size(); i++) {
        bytes += bytesOf(snapshot, indices.get(i));
      }
      ClassDescriptor cls = snapshot.getClass(key.count);
      RichTextBuilder desc = new RichTextBuilder();
      String className = cls.getName();
      desc.setIcon(Icons.classType);
      desc.setSpacing(Spacing.small);
      desc.append(className);
      // Primitive groups print the shared value, using the class's source char as its type.
      // Reference groups print null only when the shared element is null; otherwise the row shows
      // just the class name.
      if (key.hasFlag) {
        char c = cls.getSourceChar();
        desc.addText(" with all elements = ", StyledColor.secondary);
        desc.append(PrimitiveElement.formatValue(c, key.hash, true));
      } else if (key.hash == 0) {
        desc.addText(" with all elements = ", StyledColor.secondary);
        desc.append("null");
      }
      ArrayNode group = new ArrayNode(desc, indices.toArray(), bytes, cls.getNode().getName());
      list.add(group);
    }
    this.groups = ChunkEntry.toArray(list);
  }

  public static long bytesOf(HeapSnapshot snapshot, int obj) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // all elements hold the same value, so every element but one is redundant
    long len = snapshot.getArrayLengthTotal(obj) - 1L;
    // Example: a primitive array of length 10 with element size 4 gives (10 - 1) * 4 = 36 bytes; a
    // reference array of length 10 with 8-byte pointers gives 72.
    int mul;
    if (snapshot.isPrimitiveArray(obj)) {
      ClassDescriptor cls = snapshot.getClassOfObject(obj);
      mul = JavaTypes.getSizeOf(cls.getSourceChar());
    } else {
      mul = snapshot.getPointerSize();
    }
    return len * mul;
  }

  @Override public ChunkEntry[] getChunks() {
    return groups;
  }

  private final ChunkEntry[] groups;
}
