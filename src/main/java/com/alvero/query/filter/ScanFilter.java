/*
 * Selects the objects in a set whose named primitive fields all fall within the given numeric
 * thresholds, and reports progress to the subclass through checkpoint. Class objects and arrays
 * are skipped. Field indexes are looked up once per class id and cached in a map for the rest of
 * the scan.
 */
package com.alvero.query.filter;


import com.alvero.util.collections.IntArrayValue;
import com.alvero.util.collections.IntMap;
import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.snapshot.BitIterator;
import com.alvero.ui.search.Thresholds;

public abstract class ScanFilter {

  protected abstract void checkpoint(int processed, int total);

  public SnapshotObject filter(SnapshotObject elements, String fields, Thresholds elementLong) {
    if (elements == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (fields == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (elementLong == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    IntMap fieldIndexesByClass = new IntMap();
    HeapSnapshot snapshot = elements.getSnapshot();
    SnapshotObject resultSet = snapshot.newObjectSet();

    // clearPadding's return value serves as the total passed to checkpoint.
    int total = elements.clearPadding();
    int counter = 0;

    BitIterator iterator = elements.iterator();

    while (iterator.advance()) {
      int checkpointInterval = 10000;
      // Progress is reported before every 10000th element, starting with element 0, so
      // checkpoint(0, total) comes first whenever the set is non-empty.
      if (counter % checkpointInterval == 0) {
        checkpoint(counter, total);
      }
      counter++;
      int objectId = iterator.getCurrent();
      if (snapshot.isClassObject(objectId) || snapshot.isArrayObject(objectId)) continue;
      // The class id comes from getDominator and is the key of the per-class index cache.
      int typeId = snapshot.getDominator(objectId);
      ClassDescriptor type = snapshot.getClass(typeId);
      IntArrayValue indexes = (IntArrayValue) fieldIndexesByClass.get(typeId);
      if (indexes == null) {
        indexes = type.findFields(fields);
        fieldIndexesByClass.put(typeId, indexes);
      }
      // A class with none of the named fields would otherwise pass with matches left true, so its
      // objects are skipped.
      if (indexes.isEmpty()) continue;
      boolean matches = true;
      for (int i = 0; i < indexes.size(); i++) {
        int index = indexes.get(i);
        // Each field is read as raw long bits and decoded by its type code: 'D' as double bits,
        // 'F' from the low 32 bits as a float, and every other type is compared as an integer.
        long value = snapshot.readPrimitiveField(objectId, index);
        char fieldType = type.getFieldType(index);
        if (fieldType == 'D') {
          matches &= elementLong.containsDouble(Double.longBitsToDouble(value));
        } else if (fieldType == 'F') {
          matches &= elementLong.containsDouble(Float.intBitsToFloat((int) value));
        } else {
          matches &= elementLong.containsLong(value);
        }
        // Stops at the first field out of range, since all fields must match.
        if (!matches) break;
      }
      if (matches) {
        resultSet.set(objectId);
      }
    }
    if (resultSet == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return resultSet;
  }
}
