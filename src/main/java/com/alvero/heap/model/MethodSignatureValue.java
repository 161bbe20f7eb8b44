/*
 * Shows an object as its class name followed by its parameter type names, "Class(Param, Param)",
 * with no method name. Indexes of "clazz" and "parameterTypes" are found once at construction, and
 * buildSignature follows both references and walks the type array. write, toText and getComparable
 * share that text, and write adds nothing when it is empty.
 */
package com.alvero.heap.model;

import com.alvero.ui.RichLabel;

public final class MethodSignatureValue extends ValueAdapter {

  private final int clazzIndex;
  private final int parameterTypesIndex;

  protected MethodSignatureValue(final ClassDescriptor  scope) {
    super(scope);
    clazzIndex = scope.getFieldIndex("clazz");
    parameterTypesIndex = scope.getFieldIndex("parameterTypes");
  }

  @Override
  public void write(RichLabel text, HeapSnapshot snapshot, int id) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    String signature = buildSignature(snapshot, id);
    if (signature.isEmpty()) {
      return;
    }
    writeField(text, signature);
  }

  public String getSignature(HeapSnapshot snapshot, int id) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String result = buildSignature(snapshot, id);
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
    String result = buildSignature(snapshot, id);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public String buildSignature(HeapSnapshot snapshot, int id) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String result;
    // Empty when either field is missing from the class. Further down it is also empty when a
    // reference is 0, the parameter holder is not an array, or the class reference is not a class
    // object.
    if (clazzIndex == -1 || parameterTypesIndex == -1) {
      result = "";
      return result;
    }
    int clazzId = snapshot.getReference(id, 1 + clazzIndex);
    int paramTypes = snapshot.getReference(id, 1 + parameterTypesIndex);
    if (clazzId == 0 || paramTypes == 0 || !snapshot.isArrayObject(paramTypes) || !snapshot.isClassObject(clazzId)) {
      result = "";
      return result;
    }
    StringBuilder signature = new StringBuilder();
    ClassDescriptor clazz = snapshot.getClass(clazzId);
    signature.append(clazz.getName());
    signature.append('(');
    int paramCount = snapshot.getRefCount(paramTypes);
    int paramId;
    // Slot 0 is skipped, as field reads also start one slot in; any null or non-class entry
    // empties the whole result rather than leaving a gap.
    for (int i = 1; i <paramCount; i++) {
      paramId = snapshot.getReference(paramTypes, i);
      if (paramId == 0 || !snapshot.isClassObject(paramId)) {
        result = "";
        return result;
      }
      if (!(i ==1)) {
        signature.append(", ");
      }
      ClassDescriptor paramClazz = snapshot.getClass(paramId);
      // Uses the display name only; unlike MethodDescriptorValue, no raw name or mapping is
      // involved.
      String paramName = paramClazz.getNode().getName().getName();
      signature.append(paramName);
    }
    // Class a.Foo with parameters int and a.Bar gives "a.Foo(int, a.Bar)"; a refCount of 1 gives
    // "a.Foo()".
    signature.append(')');
    result = signature.toString();
    return result;
  }

  @Override
  public Comparable getComparable(HeapSnapshot snapshot, int id) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String result = getSignature(snapshot, id);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

}
