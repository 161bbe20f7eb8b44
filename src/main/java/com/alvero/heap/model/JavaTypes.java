/*
 * Static helpers that translate between three keys of PrimitiveType: its signature character, its
 * HPROF basic type code and its Java name. Every lookup is a linear scan over the eight enum
 * constants. The signature and code lookups throw IllegalArgumentException when nothing matches,
 * while the array-name lookup returns null.
 */
package com.alvero.heap.model;

/**
 * Lookups of primitive types by signature character, HPROF basic type code or array class name.
 */
public final class JavaTypes {
  private JavaTypes() {
  }

  /**
   * The type of a signature character; lower case (unsigned) signatures map to their upper case
   * type.
   */
  public static PrimitiveType getType(char signature) {
    // For example, 'j' becomes 'J' and matches LONG; a character with no matching constant, such
    // as 'L', reaches the throw below.
    char upper = Character.toUpperCase(signature);
    for (PrimitiveType type : PrimitiveType.values()) {
      if (type.signature == upper) {
        return type;
      }
    }
    throw new IllegalArgumentException("Bad signature: " + signature);
  }

  public static int getSizeOf(char signature) {
    return getType(signature).size;
  }

  /**
   * Gives the same result as getSizeOf; PrimitiveTypes.sizeOf calls getSizeOf directly.
   */
  public static int sizeOf(char signature) {
    return getSizeOf(signature);
  }

  public static String getTypeName(char signature) {
    return getType(signature).name;
  }

  /**
   * The primitive type for an HPROF basic type code (4 to 11); object references (2) have none.
   * source names the file in the error for an unknown code.
   */
  public static PrimitiveType getHprofType(Object source, int type) {
    // For example, type 10 matches INT, so getSize gives 4 and getSignature gives 'I'; type 2
    // matches nothing and throws.
    for (PrimitiveType t : PrimitiveType.values()) {
      if (t.hprofType == type) {
        return t;
      }
    }
    throw new IllegalArgumentException("Unexpected basic type " + type + " in " + source);
  }

  public static int getSize(Object source, int type) {
    return getHprofType(source, type).size;
  }

  public static char getSignature(Object source, int type) {
    return getHprofType(source, type).signature;
  }

  /**
   * The element type of a primitive array class such as "int[]", or null for any other class.
   */
  public static PrimitiveType findArrayType(String className) {
    // Exactly one bracket pair at the end is required. For "int[]" the first '[' is at 3, which
    // equals length - 2, so "int" is looked up. For "int[][]" the first '[' is at 3 but length - 2
    // is 5, so the result is null. A non-primitive element such as "java.lang.String[]" passes
    // this test and then returns null after the loop.
    if (!className.endsWith("[]") || className.indexOf('[') != className.length() - 2) {
      return null;
    }
    String element = className.substring(0, className.length() - 2);
    for (PrimitiveType type : PrimitiveType.values()) {
      if (type.name.equals(element)) {
        return type;
      }
    }
    return null;
  }
}
