/*
 * Defines GC root kinds as fixed instances, each with a bit value, a description and a native
 * flag. The static block ORs the values of the native kinds in ALL_TYPES into NATIVE_FLAGS and
 * maps JVMTI heap-root names to the public kinds. Equality and hashing use only the bit value.
 */
package com.alvero.heap.model;

import com.alvero.util.Asserts;

import java.util.HashMap;

public final class GcRootType {
  public static final GcRootType HELD_BY_JVM = new GcRootType(1, "Held by JVM");
  public static final GcRootType JNI_GLOBAL = new GcRootType(2, "JNI Global");
  public static final GcRootType JNI_LOCAL = new GcRootType(4, "JNI Local", true);
  public static final GcRootType STACK_LOCAL = new GcRootType(8, "Stack Local", true);
  public static final GcRootType NATIVE_STACK = new GcRootType(16, "Native Stack", true);
  public static final GcRootType THREAD = new GcRootType(32, "Thread");
  public static final GcRootType MONITOR_USED = new GcRootType(64, "Monitor Used");
  public static final GcRootType SYSTEM_CLASS = new GcRootType(128, "Class");

  /**
   * The private kinds reuse the bit values 1 to 64. Because equals and hashCode use only the
   * value, each compares equal to the public kind that has the same value.
   */
  private static final GcRootType OTHER = new GcRootType(1, "Other");
  private static final GcRootType PINNING = new GcRootType(2, "Pinning");
  private static final GcRootType INTERIOR = new GcRootType(4, "Interior");
  private static final GcRootType STACK_LOCAL_REF = new GcRootType(8, "Stack Local");
  private static final GcRootType FINALIZER_QUEUE_ENTRY = new GcRootType(16, "Finalizer Queue Entry");
  private static final GcRootType GC_HANDLE = new GcRootType(32, "GC Handle");
  private static final GcRootType REFCOUNTED = new GcRootType(64, "Refcounted");
  /**
   * -1 sets every bit and passes the constructor check, which fails only for values above 128.
   */
  public static final GcRootType ALL_GC_ROOTS = new GcRootType(-1, "All GC Roots");

  /**
   * Holds only the eight public single-bit kinds, and NATIVE_FLAGS is computed from this array.
   */
  public static final GcRootType[] ALL_TYPES =
      {HELD_BY_JVM, JNI_GLOBAL, JNI_LOCAL, STACK_LOCAL, NATIVE_STACK, THREAD,
          MONITOR_USED, SYSTEM_CLASS};

  /**
   * JNI_LOCAL, STACK_LOCAL and NATIVE_STACK are the native kinds, so this is 4 | 8 | 16 = 28.
   */
  public static final int NATIVE_FLAGS;

  /**
   * Filled once in the static block; any name not listed there has no entry.
   */
  public static final HashMap<String, GcRootType> BY_JVMTI_NAME = new HashMap<>();

  private final int value;

  private final String description;
  private final boolean nativeRoot;

  static {
    // Safe to read the constants here because static initializers run in textual order, after all
    // the fields above are set.
    int allNative = 0;
    for (GcRootType rootType : ALL_TYPES) {
      if (rootType.nativeRoot) allNative |= rootType.value;
    }

    NATIVE_FLAGS = allNative;

    BY_JVMTI_NAME.put("JVMTI_HEAP_ROOT_JNI_GLOBAL", JNI_GLOBAL);
    BY_JVMTI_NAME.put("JVMTI_HEAP_ROOT_JNI_LOCAL", JNI_LOCAL);
    BY_JVMTI_NAME.put("JVMTI_HEAP_ROOT_MONITOR", MONITOR_USED);
    BY_JVMTI_NAME.put("JVMTI_HEAP_ROOT_OTHER", HELD_BY_JVM);
    BY_JVMTI_NAME.put("JVMTI_HEAP_ROOT_STACK_LOCAL", STACK_LOCAL);
    BY_JVMTI_NAME.put("JVMTI_HEAP_ROOT_SYSTEM_CLASS", SYSTEM_CLASS);
    BY_JVMTI_NAME.put("JVMTI_HEAP_ROOT_THREAD", THREAD);
  }

  private GcRootType(int value, String description) {
    this(value, description, false);
  }

  private GcRootType(int value, String description, boolean nativeRoot) {
    // Only values above 128 fail; negative values are accepted.
    if (value > 128) Asserts.fail();

    this.value = value;
    this.description = description;
    this.nativeRoot = nativeRoot;
  }

  public int getValue() {
    return value;
  }

  public String getDescription() {
    return description;
  }

  public boolean isNativeRoot() {
    return nativeRoot;
  }

  @Override
  public String toString() {
    // Uses the identity hash, so two equal kinds can print differently.
    return "Root@" + Integer.toHexString(System.identityHashCode(this))
        + "{" + description + "}";
  }

  @Override
  public int hashCode() {
    // Consistent with equals, which also compares only value.
    return value;
  }

  @Override
  public boolean equals(Object o) {
    return (o instanceof GcRootType) && ((GcRootType) o).value == value;
  }
}
