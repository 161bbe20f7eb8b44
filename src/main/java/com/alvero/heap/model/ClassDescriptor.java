/*
 * Holds one class of a heap snapshot: its name key, its static, instance, other and method
 * FieldName tables with their signatures, offsets and types, and sizes derived from them. The
 * constructor registers a new ClassName in the shared list, computes instance and estimated sizes,
 * and detects byte and primitive array classes. link needs the superclass descriptors already in
 * the snapshot, since it walks the superclass chain through it to give inherited entries their
 * owners and then builds a NameSet for the owner and annotation adapters. Lookups by name return
 * an index or -1, and most aliases search a single table.
 */
package com.alvero.heap.model;

import com.alvero.util.collections.IntArrayValue;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.collections.adapters.CollectionAdapter;
import com.alvero.deobfuscator.FieldName;
import com.alvero.util.Asserts;
import com.alvero.util.NamedFlag;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public final class ClassDescriptor {
  private final int classIndex;

  private final boolean byteArray;

  /**
   * Names of the static fields, which getStaticName returns for indexes 5 onward; link gives every
   * entry this class as owner.
   */
  public final FieldName[] staticFields;

  public final FieldName[] instanceFields;

  public final int[] instanceFieldTypes;

  @NotNull
  private final ClassName className;

  /**
   * Index of the superclass descriptor in the snapshot; 0 means none, which ends the chain walks
   * in link and NameSet.
   */
  int superIndex;

  /**
   * Replaceable after construction through setReferenceIndexes; getReferenceIndex reads it
   * directly, so an out-of-range index throws.
   */
  private int[] referenceIndexes;

  /**
   * Searched by staticFieldIndex and findStaticFieldIndex; link gives every entry this class as
   * owner.
   */
  public final FieldName[] otherFields;

  @NotNull
  private final char[] staticFieldSignatures;

  @NotNull
  private final int[] staticFieldOffsets;

  /**
   * Searched by the method lookups and by most primitive-field aliases; link assigns owners to its
   * entries level by level along the superclass chain.
   */
  public final FieldName[] methods;

  public final int[] methodTypes;

  @NotNull
  private final char[] instanceFieldSignatures;

  @NotNull
  private final int[] instanceFieldOffsets;

  /**
   * End of the furthest-reaching instance field, computed in the constructor; 0 for a class with
   * no instance field offsets.
   */
  final int instanceSize;

  public final int estimatedSize;

  @NotNull
  public static final NamedFlag TRANSIENT_FLAG = new NamedFlag("ACC_TRANSIENT", 128L);

  /**
   * Element signature when the name is a primitive array type, else 0; hasSource,
   * isPrimitiveArray, getElementType and getKind all read it.
   */
  private final char sourceChar;

  /**
   * Plain flag with no meaning inside this class; only setMarked and isMarked touch it.
   */
  private boolean marked;

  /**
   * Both adapters stay null until link runs, and stay null if link returns early for a class with
   * no instance fields and no methods.
   */
  private ValueAdapter annotations;

  private CollectionAdapter ownerSet;
  /**
   * Fallback returned by getInstanceFieldName and getFieldDescription when no name is known.
   */
  private static final String UNAVAILABLE_FIELD_NAME = "<field name is not available>";

  public ClassDescriptor(SnapshotDatabase db, int flags, boolean hasWideIds, @NotNull String name, int classIndex, @NotNull FieldName[] staticFields,
                         @NotNull FieldName[] instanceFields, @NotNull int[] instanceFieldTypes, @NotNull FieldName[] otherFields,
                         @NotNull char[] staticFieldSignatures, @NotNull int[] staticFieldOffsets, @NotNull FieldName[] methods,
                         @NotNull int[] methodTypes, @NotNull char[] instanceFieldSignatures, @NotNull int[] instanceFieldOffsets, int superIndex,
                         @NotNull int[] referenceIndexes, @NotNull ArrayList<ClassName> classNames) {
    if (name == null)
      throw new IllegalArgumentException("Parameter 4 must not be null");
    if (staticFields == null)
      throw new IllegalArgumentException("Parameter 6 must not be null");
    if (instanceFields == null)
      throw new IllegalArgumentException("Parameter 7 must not be null");
    if (instanceFieldTypes == null)
      throw new IllegalArgumentException("Parameter 8 must not be null");
    if (otherFields == null)
      throw new IllegalArgumentException("Parameter 9 must not be null");
    if (staticFieldSignatures == null)
      throw new IllegalArgumentException("Parameter 10 must not be null");
    if (staticFieldOffsets == null)
      throw new IllegalArgumentException("Parameter 11 must not be null");
    if (methods == null)
      throw new IllegalArgumentException("Parameter 12 must not be null");
    if (methodTypes == null)
      throw new IllegalArgumentException("Parameter 13 must not be null");
    if (instanceFieldSignatures == null)
      throw new IllegalArgumentException("Parameter 14 must not be null");
    if (instanceFieldOffsets == null)
      throw new IllegalArgumentException("Parameter 15 must not be null");
    if (referenceIndexes == null)
      throw new IllegalArgumentException("Parameter 17 must not be null");
    if (classNames == null)
      throw new IllegalArgumentException("Parameter 18 must not be null");
    // An empty name is rejected before any field is assigned.
    if (name.isEmpty())
      Asserts.fail();
    int localInstanceSize = 0;

    this.classIndex = classIndex;
    this.staticFields = staticFields;
    this.instanceFields = instanceFields;
    this.instanceFieldTypes = instanceFieldTypes;
    this.superIndex = superIndex;
    this.referenceIndexes = referenceIndexes;
    this.otherFields = otherFields;
    this.staticFieldSignatures = staticFieldSignatures;
    this.staticFieldOffsets = staticFieldOffsets;
    this.methods = methods;
    this.methodTypes = methodTypes;
    this.instanceFieldSignatures = instanceFieldSignatures;
    this.instanceFieldOffsets = instanceFieldOffsets;

    // The instance size is the largest end offset, not the sum: offsets 0 and 8 with sizes 4 and 4
    // end at 4 and 12, so instanceSize is 12 although only 8 bytes are covered. Signatures are
    // read with the offsets' index, so that array must be at least as long.
    for (int i = 0, size = instanceFieldOffsets.length; i < size; i += 1) {
      char sig = instanceFieldSignatures[i];
      int endOfs = instanceFieldOffsets[i] + JavaTypes.getSizeOf(sig);
      localInstanceSize = Math.max(localInstanceSize, endOfs);
    }
    instanceSize = localInstanceSize;

    // The ordinal is the list size before the add, so each ClassName's ordinal equals its position
    // in classNames.
    ClassName key = new ClassName(new com.alvero.deobfuscator.ClassName(db, name), classNames.size(), flags);
    classNames.add(key);
    className = key;
    String className = key.getName().getName();
    // Only the exact name byte[] sets this flag, which isByteArray reads back.
    byteArray = "byte[]".equals(className);

    // A null result from findArrayType, for any name that is not a primitive array type, leaves
    // sourceChar at 0.
    PrimitiveType primitiveType = JavaTypes.findArrayType(className);
    sourceChar = primitiveType == null ? 0 : primitiveType.signature;

    // Estimate is 64 bytes plus 8 per static field when hasWideIds is set (4 otherwise) plus the
    // size of each static signature: three static fields with hasWideIds and signatures of sizes 4
    // and 8 give 64 + 24 + 12 = 100.
    int size = this.staticFields.length * (hasWideIds ? 8 : 4);
    for (char signature : this.staticFieldSignatures) {
      size += JavaTypes.getSizeOf(signature);
    }
    estimatedSize = 64 + size;
  }

  /**
   * Counts static fields, the same as getStaticFieldCount.
   */
  public final int getFieldCount() {
    return staticFields.length;
  }

  public final String getStaticName(int index) {
    if (index <= 0) {
      Asserts.fail();
    }
    // Indexes 1..4 are the class's own references; static fields start at index 5
    String result;
    switch (index) {
      case 1:
        result = "<loader>";
        if (result == null)
          throw new IllegalStateException("Method must not return null");
        return result;
      case 2:
        result = "<signers>";
        if (result == null)
          throw new IllegalStateException("Method must not return null");
        return result;
      case 3:
        result = "<protection domain>";
        if (result == null)
          throw new IllegalStateException("Method must not return null");
        return result;
      case 4:
        result = "classValueMap";
        if (result == null)
          throw new IllegalStateException("Method must not return null");
        return result;
      default:
    }
    // With two static fields, index 5 names staticFields[0], 6 names staticFields[1], and 7 and
    // above give <constant pool>, the same boundary isConstantPoolIndex tests.
    int fieldIndex = index - 5;
    if (fieldIndex < staticFields.length) {
      FieldName field = staticFields[fieldIndex];
      // A null entry still yields a name rather than null.
      result = field != null ? field.getName() : "<unknown static field>";
      if (result == null)
        throw new IllegalStateException("Method must not return null");
      return result;
    }
    result = "<constant pool>";
    if (result == null)
      throw new IllegalStateException("Method must not return null");
    return result;
  }

  public final boolean isConstantPoolIndex(int index) {
    return index >= 5 + staticFields.length;
  }

  /**
   * Indexes past the end give null; a negative index throws from the array access.
   */
  public final FieldName getStaticField(int index) {
    return index < staticFields.length ? staticFields[index] : null;
  }

  public final void setReferenceIndexes(@NotNull int[] value) {
    if (value == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    referenceIndexes = value;
  }

  @NotNull
  public final String getDisplayName() {
    String result = className.getName().getDisplayName();
    if (result == null)
      throw new IllegalStateException("Method must not return null");
    return result;
  }

  @NotNull
  public final String getName() {
    String fullName = className.getName().getName();
    if (fullName == null)
      throw new IllegalStateException("Method must not return null");
    return fullName;
  }

  @NotNull
  public ClassName getNode() {
    // The ClassName registered in the constructor, whose ordinal is its place in classNames.
    ClassName localClassName = className;
    if (localClassName == null)
      throw new IllegalStateException("Method must not return null");
    return localClassName;
  }

  public final int getInstanceFieldCount() {
    return instanceFields.length;
  }

  /**
   * Falls back to the placeholder both for an index past the table and for a null entry.
   */
  public final String getInstanceFieldName(int index) {
    FieldName field = getInstanceField(index);
    String result = field != null ? field.getName() : UNAVAILABLE_FIELD_NAME;
    if (result == null)
      throw new IllegalStateException("Method must not return null");
    return result;
  }

  public final FieldName getInstanceField(int index) {
    return index < instanceFields.length ? instanceFields[index] : null;
  }

  /**
   * Uses the field name when known; otherwise, for an instance whose remapTable entry is nonzero,
   * describes the reference at index + 1 of that instance as a local variable, with the plain
   * label when formatObjectIdPrefix gives null.
   */
  public final String getFieldDescription(int index, int instanceIndex) {
    FieldName field = getInstanceField(index);
    if (field != null) {
      return field.getName();
    }

    // The database must be reachable from the class name; a null one fails the assertion.
    SnapshotDatabase db = className.getName().getDatabase();
    if (db == null)
      Asserts.fail();
    HeapSnapshot snapshot = db.requireLoaderInfo();
    if (snapshot.remapTable.get(instanceIndex) != 0) {
      String type = snapshot.formatObjectIdPrefix(instanceIndex, snapshot.getReference(instanceIndex, index + 1));
      return type == null ? "<local variable>" : "<local variable: " + type + ">";
    }

    return UNAVAILABLE_FIELD_NAME;
  }

  /**
   * Bounds are checked against instanceFields, and 0 is returned past that length.
   */
  public final int getInstanceFieldType(int index) {
    return index < instanceFields.length ? instanceFieldTypes[index] : 0;
  }

  /**
   * Returns 0 when index is past methods.
   */
  public final int getMethodType(int index) {
    return index < methods.length ? methodTypes[index] : 0;
  }

  public final int getSuperIndex() {
    return superIndex;
  }

  public final int getReferenceCount() {
    return referenceIndexes.length;
  }

  public final int getReferenceIndex(int index) {
    return referenceIndexes[index];
  }

  public final int getClassIndex() {
    return classIndex;
  }

  public final int getOtherFieldCount() {
    return otherFields.length;
  }

  public final FieldName getOtherField(int index) {
    return otherFields[index];
  }

  public final char getStaticFieldSignature(int offset) {
    return staticFieldSignatures[offset];
  }

  public final int getMethodCount() {
    return methods.length;
  }

  public final int getStaticFieldOffset(int index) {
    return staticFieldOffsets[index];
  }

  public final FieldName getMethod(int index) {
    return methods[index];
  }

  public final char getInstanceFieldSignature(int index) {
    return instanceFieldSignatures[index];
  }

  public final int getInstanceFieldOffset(int index) {
    return instanceFieldOffsets[index];
  }

  /**
   * The first match wins. Every entry must be non-null, since its name is read. Names are the ones
   * in the snapshot: the loader looks fields up before link gives them the owners that mapping needs.
   */
  private static int indexOfName(@NotNull FieldName[] fields, @NotNull String name) {
    if (fields == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (name == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");

    for (int i = 0; i < fields.length; i++) {
      if (name.equals(fields[i].getRawName())) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Collects every match in ascending order, comparing getName where indexOfName compares
   * getRawName; no match gives an empty value.
   */
  @NotNull
  private static IntArrayValue findIndexes(@NotNull FieldName[] fields, @NotNull String name) {
    if (fields == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (name == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");

    IntArrayValue result = new IntArrayValue();
    for (int i = 0; i < fields.length; i++) {
      if (name.equals(fields[i].getName())) {
        result.add(i);
      }
    }

    if (result == null)
      throw new IllegalStateException("Method must not return null");
    return result;
  }

  /**
   * Same raw-name comparison as indexOfName, under a name for descriptor lookups; the first match
   * wins.
   */
  private static int indexOfDescriptor(@NotNull FieldName[] fields, @NotNull String descriptor) {
    if (fields == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (descriptor == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    for (int i = 0; i < fields.length; i++) {
      if (descriptor.equals(fields[i].getRawName())) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Name order decides, not field order: for names {a, b} and fields [b, a], a is tried first and
   * found at 1, so 1 is returned although b sits at 0.
   */
  private static int indexOfAny(@NotNull FieldName[] fields, @NotNull String[] names) {
    if (fields == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (names == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    Asserts.arrayFilled((Object[]) names);
    for (String name : names) {
      int result = indexOfName(fields, name);
      if (result != -1) {
        return result;
      }
    }

    return -1;
  }

  /**
   * Scans from the end with getName, so for names [x, y, x] it returns 2; -1 when absent.
   */
  public int lastIndexOfField(@NotNull String fieldName) {
    if (fieldName == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    for (int i = instanceFields.length - 1; i >= 0; --i) {
      if (fieldName.equals(instanceFields[i].getName())) {
        return i;
      }
    }
    return -1;
  }

  public int indexOfField(@NotNull String fieldName) {
    if (fieldName == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    return indexOfName(instanceFields, fieldName);
  }

  public int indexOfFieldDescriptor(@NotNull String descriptor) {
    if (descriptor == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    return indexOfDescriptor(instanceFields, descriptor);
  }

  public int indexOfAnyField(@NotNull String... fieldNames) {
    if (fieldNames == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    return indexOfAny(instanceFields, fieldNames);
  }

  public int indexOfMethod(@NotNull String methodName) {
    if (methodName == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    return indexOfName(methods, methodName);
  }

  public int indexOfAnyMethod(@NotNull String... methodNames) {
    if (methodNames == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    return indexOfAny(methods, methodNames);
  }

  @NotNull
  public IntArrayValue findMethodIndexes(@NotNull String methodName) {
    if (methodName == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    IntArrayValue result = findIndexes(methods, methodName);
    if (result == null)
      throw new IllegalStateException("Method must not return null");
    return result;
  }

  /**
   * Like the alias lookups below, passes name straight on, so a null name throws from indexOfName.
   */
  public int indexOfStaticField(String name) {
    return indexOfName(staticFields, name);
  }

  public int indexOfOtherField(String name) {
    return indexOfName(otherFields, name);
  }

  public void link(HeapSnapshot2 snap) {
    // Static and other entries all take this class's name directly.
    for (FieldName field : staticFields) {
      field.setOwner(className.getName());
    }
    for (FieldName anOtherField : otherFields) {
      anOtherField.setOwner(className.getName());
    }

    // With no instance fields and no methods, the chain walk and adapter setup are skipped,
    // leaving getOwnerSet and getAnnotations returning null.
    if ((this.getInstanceFieldCount() == 0) && (this.getMethodCount() == 0))
      return;

    ClassDescriptor classDescriptor = this;
    // Each level owns the entries between its superclass's count and its own count in this class's
    // tables, which assumes inherited entries come first. If this class has 5 methods, its
    // superclass 3 and that one's superclass 1, indexes 3 and 4 get this class's name, 1 and 2 the
    // superclass's, and 0 the top one's.
    do {
      int superIndex = classDescriptor.getSuperIndex();
      com.alvero.deobfuscator.ClassName name = classDescriptor.getNode().getName();

      int begin = superIndex == 0 ? 0 : snap.getDescriptor(superIndex).getMethodCount();
      int length = classDescriptor.getMethodCount();
      for (int h = begin; h < length; h++) {
        methods[h].setOwner(name);
      }

      begin = superIndex == 0 ? 0 : snap.getDescriptor(superIndex).getInstanceFieldCount();
      length = classDescriptor.getInstanceFieldCount();
      for (int h = begin; h < length; h++) {
        instanceFields[h].setOwner(name);
      }

      classDescriptor = superIndex == 0 ? null : snap.getDescriptor(superIndex);
    } while (classDescriptor != null);

    // The NameSet covers the same chain, so both adapters see this class and all its superclasses.
    NameSet nameSet = new NameSet(snap, this);
    ownerSet = CollectionAdapter.create(nameSet, this);
    annotations = ValueAdapter.create(nameSet, this);
  }

  public ValueAdapter getAnnotations() {
    return annotations;
  }

  public CollectionAdapter getOwnerSet() {
    return ownerSet;
  }

  /**
   * Same test as isPrimitiveArray.
   */
  public boolean hasSource() {
    return sourceChar != 0;
  }

  public char getSourceChar() {
    return sourceChar;
  }

  public boolean isByteArray() {
    return byteArray;
  }

  public void setMarked(boolean marked) {
    this.marked = marked;
  }

  public boolean isMarked() {
    return marked;
  }

  // Instance reference fields (instanceFields) sit in reference slot index + 1 of an object;
  // instance primitive fields (methods) are read through HeapSnapshot.readPrimitiveField. The
  // lookups below give an index into one of the two, or -1 when no field has the name.

  public int findReferenceOffset(@NotNull String name) {
    return indexOfName(instanceFields, name);
  }

  public int fieldIndex(@NotNull String name) {
    return indexOfName(instanceFields, name);
  }

  public int getReferenceFieldIndex(@NotNull String name) {
    return indexOfName(instanceFields, name);
  }

  public int findReferenceFieldIndex(@NotNull String name) {
    return indexOfName(instanceFields, name);
  }

  public int getFieldOffset(@NotNull String name) {
    return indexOfName(instanceFields, name);
  }

  public int findField(@NotNull String... names) {
    return indexOfAny(instanceFields, names);
  }

  public int findAnyReferenceOffset(@NotNull String[] names) {
    return indexOfAny(instanceFields, names);
  }

  /**
   * Searches methods, unlike findField just above.
   */
  public int fieldIndexOfAny(@NotNull String... names) {
    return indexOfAny(methods, names);
  }

  public int findIntField(@NotNull String name) {
    return indexOfName(methods, name);
  }

  /**
   * A primitive static field.
   */
  public int staticFieldIndex(@NotNull String name) {
    return indexOfName(otherFields, name);
  }

  /**
   * The first of the names that a reference field has.
   */
  public int findObjectField(@NotNull String... names) {
    return indexOfAny(instanceFields, names);
  }

  public int findFieldOffset(@NotNull String[] names) {
    return indexOfAny(instanceFields, names);
  }

  public int getFieldIndex(@NotNull String name) {
    return indexOfName(methods, name);
  }

  public int getPrimitiveFieldIndex(@NotNull String name) {
    return indexOfName(methods, name);
  }

  /**
   * Overloads findFieldOffset(String[]), which searches instanceFields; this String form searches
   * methods.
   */
  public int findFieldOffset(@NotNull String name) {
    return indexOfName(methods, name);
  }

  public int findPrimitiveOffset(@NotNull String name) {
    return indexOfName(methods, name);
  }

  public int getOptionalFieldOffset(@NotNull String name) {
    return indexOfName(methods, name);
  }

  public int intFieldIndex(@NotNull String name) {
    return indexOfName(methods, name);
  }

  /**
   * Either kind of field: the first name found among the reference fields, else among the
   * primitive ones.
   */
  public int findFieldIndex(@NotNull String... names) {
    // A name found among reference fields wins even if an earlier-listed name is primitive; both
    // kinds return bare indexes, so the caller can't tell which table matched.
    int result = indexOfAny(instanceFields, names);
    return result != -1 ? result : indexOfAny(methods, names);
  }

  public final String getFieldName(int index) {
    return getInstanceFieldName(index);
  }

  public final int getStaticFieldCount() {
    return staticFields.length;
  }

  /**
   * Offset of a primitive field in the object's data.
   */
  public final int getFieldOffset(int index) {
    return instanceFieldOffsets[index];
  }

  /**
   * Signature of a primitive field, such as 'I'.
   */
  public final char getFieldType(int index) {
    return instanceFieldSignatures[index];
  }

  public final char getStaticFieldType(int index) {
    return staticFieldSignatures[index];
  }

  /**
   * The element signature of a primitive array class, 0 for other classes.
   */
  public char getElementType() {
    return sourceChar;
  }

  public boolean isPrimitiveArray() {
    return sourceChar != 0;
  }

  /**
   * The element signature of a primitive array class, 0 for other classes.
   */
  public char getKind() {
    return sourceChar;
  }

  /**
   * Counts methods, the table that the primitive-field lookups search.
   */
  public final int getPrimitiveFieldCount() {
    return methods.length;
  }

  /**
   * getReferenceFieldCount, getRefFieldCount, getNumFields and getInstanceFieldCount all return
   * instanceFields.length.
   */
  public final int getReferenceFieldCount() {
    return instanceFields.length;
  }

  public final int getRefFieldCount() {
    return instanceFields.length;
  }

  public final int getNumFields() {
    return instanceFields.length;
  }

  /**
   * The size of an instance, from its field layout.
   */
  public final int getShallowSize() {
    return instanceSize;
  }

  /**
   * The indexes of the named primitive fields that the class has.
   */
  @NotNull
  public IntArrayValue findFields(@NotNull String... names) {
    // Names with no match are skipped, so for {a, z, b} with z absent the result holds two indexes
    // and no longer lines up with names.
    IntArrayValue result = new IntArrayValue();
    for (String name : names) {
      int index = indexOfName(methods, name);
      if (index != -1) {
        result.add(index);
      }
    }
    return result;
  }

  /**
   * Flags come from the ClassName built in the constructor.
   */
  public final int getFlags() {
    return className.getFlags();
  }

  /**
   * Bytes of an instance that no primitive field covers.
   */
  public final int getPaddingSize() {
    // Subtracts the summed signature sizes from instanceSize: fields of size 4 at offsets 0 and 8
    // give 12 - 8 = 4 bytes of padding, and no fields give 0.
    int used = 0;
    for (char signature : instanceFieldSignatures) {
      used += JavaTypes.getSizeOf(signature);
    }
    return instanceSize - used;
  }

  /**
   * A primitive static field.
   */
  public int findStaticFieldIndex(@NotNull String name) {
    return indexOfName(otherFields, name);
  }

  /**
   * A reference instance field.
   */
  public int findInstanceField(@NotNull String name) {
    return indexOfName(instanceFields, name);
  }

  /**
   * A reference static field, whose value is in slot 5 + index of the class object.
   */
  public int findStaticField(@NotNull String name) {
    return indexOfName(staticFields, name);
  }
}
