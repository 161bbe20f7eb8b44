/*
 * Reads one long primitive field from an object. The field is located once at construction by
 * trying several candidate names against the class.
 */
package com.alvero.heap.model;

class IndexedField extends LongValue {

  final int index;

  protected IndexedField(String text, ClassDescriptor scope, String ... candidateNames) {
    super(text, scope);
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (scope == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (candidateNames == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    int foundFieldIndex = -1;
    // Names are tried in order and the first one found wins; if none exists, index stays -1 and
    // readLong returns 0.
    for (String name : candidateNames) {
      foundFieldIndex = scope.findFieldIndex(name);
      if (foundFieldIndex != -1) {
        break;
      }
    }
    this.index = foundFieldIndex;
  }

  @Override
  protected long readLong(HeapSnapshot snapshot, int id) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (index == -1) {
      return 0;
    }
    return snapshot.readPrimitiveField(id, index);
  }
}
