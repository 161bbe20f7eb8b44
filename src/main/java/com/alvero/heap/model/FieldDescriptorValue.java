/*
 * Shows a field-descriptor object as its declaring class name and field name, "Class : field". The
 * indexes of the "clazz" and "name" fields are found once at construction. buildDescriptor then
 * follows both references, reads the name characters and lets the snapshot's platform info map the
 * field name. write, toText and getComparable all share that one text, and write adds nothing when
 * it is empty.
 */
package com.alvero.heap.model;

import com.alvero.ui.RichLabel;

public final class FieldDescriptorValue extends ValueAdapter {

  private final int clazzIndex;

  private final int nameIndex;

  protected FieldDescriptorValue(final ClassDescriptor  scope) {
    super(scope);
    clazzIndex = scope.getFieldIndex("clazz");
    nameIndex = scope.getFieldIndex("name");
  }

  @Override
  public void write(RichLabel text, HeapSnapshot snapshot, int id) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    String signature = buildDescriptor(snapshot, id);
    // The empty string marks every case where the descriptor could not be built.
    if (signature.isEmpty()) {
      return;
    }
    writeField(text, signature);
  }

  public String getDescriptor(HeapSnapshot snapshot, int id) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String result = buildDescriptor(snapshot, id);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  public String toText(HeapSnapshot snapshot, int id) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String result = buildDescriptor(snapshot, id);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  private String buildDescriptor(HeapSnapshot snapshot, int id) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String result = null;
    // Empty when the class lacks either field, when either reference is 0, or when the name object
    // yields no characters.
    if (clazzIndex == -1 || nameIndex == -1) {
      if (result == null) {
        result =  "";
      }
      return result;
    }
    int clazzId = snapshot.getReference(id, 1 + clazzIndex);
    int nameId = snapshot.getReference(id, 1 + nameIndex);
    if (nameId == 0 || clazzId == 0) {
      if (result == null) {
        result = "";
      }
      return result;
    }
    char[] nameChars = snapshot.readChars(nameId, true);
    if (nameChars == null) {
      if (result == null) {
        result = "";
      }
      return result;
    }
    String className = snapshot.getClass(clazzId).getName();
    String fieldName = new String(nameChars);
    // The mapper is given the class name along with the raw field name; if it returns the name
    // unchanged, a field count of class a.Foo gives "a.Foo : count".
    fieldName = snapshot.getSnapshotInfo().getPlatformInfo().mapFieldName(className, fieldName);
    result = className + " : " + fieldName;
    if (result != null) {
      return result;
    }
    throw new IllegalStateException("Method must not return null");
  }

  @Override
  public Comparable getComparable(HeapSnapshot snapshot, int id) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String result = getDescriptor(snapshot, id);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

}
