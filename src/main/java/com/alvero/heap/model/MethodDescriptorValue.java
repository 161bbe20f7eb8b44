/*
 * Shows a method object as "Class.method(Param, Param)". The "clazz", "name" and "parameterTypes"
 * field indexes are looked up once at construction. buildDescriptor follows those references and
 * walks the parameter-type array. It asks the snapshot's platform info for the method name, given
 * the class name and a signature built from raw parameter names. write, toText and getComparable
 * share that text, and write adds nothing when it is empty.
 */
package com.alvero.heap.model;

import com.alvero.ui.RichLabel;

public final class MethodDescriptorValue extends ValueAdapter {

  private final int clazzIndex;
  private final int nameIndex;
  private final int parameterTypesIndex;

  protected MethodDescriptorValue(final ClassDescriptor  scope) {
    super(scope);
    clazzIndex = scope.getFieldIndex("clazz");
    nameIndex = scope.getFieldIndex("name");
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
    String descriptor = buildDescriptor(snapshot, id);
    if (descriptor.isEmpty()) {
      return;
    }
    writeField(text, descriptor);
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

  public String buildDescriptor(HeapSnapshot snapshot, int id) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String result;
    if (nameIndex == -1 || clazzIndex == -1 || parameterTypesIndex == -1) {
      result = "";
      return result;
    }
    int clazzId = snapshot.getReference(id, 1 + clazzIndex);
    int paramTypes = snapshot.getReference(id, 1 + parameterTypesIndex);
    int nameId = snapshot.getReference(id, 1 + nameIndex);
    // Besides null references, the parameter holder must be an array object and the class
    // reference a class object, or the result is empty.
    if (clazzId == 0 || paramTypes == 0 || nameId == 0 || !snapshot.isArrayObject(paramTypes) || !snapshot.isClassObject(clazzId)) {
      result = "";
      return result;
    }
    char[] nameChars = snapshot.readChars(nameId, true);
    if (nameChars == null) {
      result = "";
      return result;
    }
    StringBuilder descriptor = new StringBuilder();
    ClassDescriptor clazz = snapshot.getClass(clazzId);
    String className = clazz.getName();
    descriptor.append(className);
    descriptor.append('.');
    StringBuilder args = new StringBuilder();
    // Two lists are built side by side: args uses display names for output, while vmSignature uses
    // raw names and is only passed to the name mapper.
    StringBuilder vmSignature = new StringBuilder();
    args.append('(');
    vmSignature.append('(');
    int paramCount = snapshot.getRefCount(paramTypes);
    int paramId;
    // Slots run from 1 to one below getRefCount, so slot 0 is skipped, as field reads also start
    // one slot in. Any null or non-class entry makes the whole result empty.
    for (int i = 1; i <paramCount; i++) {
      paramId = snapshot.getReference(paramTypes, i);
      if (paramId == 0 || !snapshot.isClassObject(paramId)) {
        result = "";
        return result;
      }
      ClassDescriptor paramClazz = snapshot.getClass(paramId);
      com.alvero.deobfuscator.ClassName type = paramClazz.getNode().getName();
      // Only the first parameter goes in without a leading separator, so two parameters give
      // "(int, a.Bar)".
      if (!(i ==1)) {
        args.append(", ");
        vmSignature.append(", ");
      }
      String paramName = type.getName();
      args.append(paramName);
      vmSignature.append(type.getRawName());
    }
    args.append(')');
    vmSignature.append(')');
    String methodName = snapshot.getSnapshotInfo().getPlatformInfo().mapMethodName(className, vmSignature.toString(), new String(nameChars));
    // With method name run, class a.Foo and those parameters, the text is "a.Foo.run(int, a.Bar)";
    // with no parameters it ends in "()".
    descriptor.append(methodName);
    descriptor.append(args);
    result = descriptor.toString();
    return result;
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
