/*
 * Renders objects of boxed scalar and atomic classes by their single wrapped primitive. Every read
 * uses primitive field 0 of the object, together with field type 0 and method 0 of the inherited
 * view. As a result write, getComparable and toText all describe the same stored number in
 * different forms. isBoxedClass lets callers test a class name against the fixed set.
 */
package com.alvero.heap.model;

import com.alvero.ui.RichLabel;
import com.alvero.explorer.outgoing.PrimitiveElement;
import com.alvero.util.CollectionUtils;

import java.util.HashSet;

/** Strategy for computing annotations for boxed scalars such as java.lang.Long */
class BoxedValue extends ValueAdapter {

  /**
   * Holds fully qualified class names and lookups are exact, so a simple name such as "Long" is
   * not found.
   */
  static final HashSet<String> BOXED_TYPES = new HashSet<String>();

  public static boolean isBoxedClass(String name) {
    if (name == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return BOXED_TYPES.contains(name);
  }

  static {
    // Runs after the field initializer above, so the set already exists when it is filled.
    CollectionUtils.addAll(BOXED_TYPES, new String[]{
                "java.lang.Boolean",
                "java.lang.Byte",
                "java.lang.Character",
                "java.lang.Double",
                "java.lang.Float",
                "java.lang.Integer",
                "java.lang.Long",
                "java.lang.Short",
                "java.util.concurrent.atomic.AtomicInteger",
                "java.util.concurrent.atomic.AtomicLong",
                "java.util.concurrent.atomic.AtomicBoolean"
            });
  }

  public BoxedValue(ClassDescriptor scope) {
    super(scope);
  }

  /**
   * Returns false here, so describeValue in ArrayRangeValue shows the bare value without the type
   * name.
   */
  public boolean hasTypePrefix() {
    return false;
  }

  @Override
  public void write(final RichLabel text, HeapSnapshot snapshot, int instanceId) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    writeEquals(text);
    readPrimitive(snapshot, instanceId).describe(text);
  }

  @Override
  public Comparable<?> getComparable(HeapSnapshot snapshot, int instanceId) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Sorting uses the boxed value from PrimitiveElement rather than the formatted text.
    Comparable boxedValue = readPrimitive(snapshot, instanceId).boxedValue();
    if (boxedValue == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return boxedValue;
  }

  @Override
  public String toText(HeapSnapshot snapshot, int id) {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final long primitiveValue = snapshot.readPrimitiveField(id, 0);
    String result = PrimitiveElement.formatValue(view.getFieldType(0), primitiveValue, true);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public PrimitiveElement readPrimitive(HeapSnapshot snapshot, int id) {
    PrimitiveElement result;
    result = new PrimitiveElement(id, 0L, view.getMethod(0), view.getFieldType(0), snapshot.readPrimitiveField(id, 0));
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

}
