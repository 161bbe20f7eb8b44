/*
 * Lists the live keys of open-addressing hash maps in a heap snapshot, pairing each with the value
 * at the same slot as its unit weight. select resolves the key and value arrays and the two marker
 * objects, then SlotCursor scans the key array and skips null and marker slots. markers and
 * SlotCursor are static so that the set and primitive-keyed adapters reuse them without an
 * instance.
 */
package com.alvero.collections.adapters;

import com.alvero.heap.model.ClassDescriptor;
import com.alvero.heap.model.HeapSnapshot;

/**
 * Trove's open-addressing THashMap: keys in the _set array, values in _values at the same index,
 * the size in _size. Slots holding TObjectHash's FREE or REMOVED marker are unused. Also the base
 * of the maps from objects to primitives, whose _values array holds no references.
 */
class THashMapAdapter extends FilterStep {
  private final int keysOffset;
  private final int valuesOffset;
  private final int sizeOffset;

  THashMapAdapter(ClassDescriptor clazz) {
    keysOffset = clazz.findReferenceOffset("_set");
    valuesOffset = clazz.findReferenceOffset("_values");
    sizeOffset = clazz.intFieldIndex("_size");
  }

  @Override
  public int getSize(HeapSnapshot heap, int instanceId) {
    return sizeOffset < 0 ? NO_INDEX : (int) heap.readPrimitiveField(instanceId, sizeOffset);
  }

  @Override
  public RangeCursor select(HeapSnapshot heap, int instanceId) {
    // Without a key array field nothing can be listed, whatever _size says.
    if (keysOffset < 0) return EMPTY_NODE_CURSOR;
    int keys = heap.getReference(instanceId, keysOffset + 1);
    if (keys == 0) return EMPTY_NODE_CURSOR;
    int values = valuesOffset < 0 ? 0 : heap.getReference(instanceId, valuesOffset + 1);
    // A primitive value array holds no object ids, so it is dropped and every unit weight then
    // reads 0.
    if (values != 0 && heap.isPrimitiveArray(values)) values = 0;
    return new SlotCursor(heap, keys, values, markers(heap));
  }

  /**
   * The FREE and REMOVED marker objects of the snapshot's TObjectHash class, 0 when absent.
   */
  static int[] markers(HeapSnapshot heap) {
    int hashClass = heap.findClassId("gnu.trove.impl.hash.TObjectHash");
    // Falls back to the second class name when the snapshot has no class under the first.
    if (hashClass == 0) hashClass = heap.findClassId("gnu.trove.TObjectHash");
    // With neither class present both markers stay 0, which SlotCursor already skips as null, so
    // only null slots are left out.
    if (hashClass == 0) return new int[2];
    return new int[]{findReference(heap, "FREE", hashClass), findReference(heap, "REMOVED", hashClass)};
  }

  /**
   * The used slots of a key array, with the value at the same index as unit weight.
   */
  static final class SlotCursor implements RangeCursor {
    private final HeapSnapshot heap;
    private final int keys;
    private final int values;
    private final int[] markers;
    private final int length;
    private int index = -1;
    private int key;

    SlotCursor(HeapSnapshot heap, int keys, int values, int[] markers) {
      this.heap = heap;
      this.keys = keys;
      this.values = values;
      this.markers = markers;
      // The length is read once, so the scan always covers the whole array and ends only at its
      // end.
      this.length = heap.getArrayLength(keys, 0);
    }

    @Override
    public boolean advance() {
      while (++index < length) {
        key = heap.getReference(keys, index + 1);
        // Example: keys [k1, FREE, null, k2] yield k1 at index 0 and then k2 at index 3. index
        // stays on the found slot, so getUnitWeight reads the matching value.
        if (key != 0 && key != markers[0] && key != markers[1]) return true;
      }
      return false;
    }

    @Override
    public int getValue() {
      return key;
    }

    @Override
    public int value() {
      return key;
    }

    @Override
    public int getUnitWeight() {
      // Reads the slot of the last key returned; when values is 0 the weight is 0 for every key.
      return values == 0 ? 0 : heap.getReference(values, index + 1);
    }
  }
}
