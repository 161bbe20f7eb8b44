/*
 * Holds a flag's name and mask, but neither check reads them: isTransient always returns false,
 * and isReferenceType looks only at the signature character, so 'I' gives false.
 */
package com.alvero.util;

import com.alvero.deobfuscator.FieldName;

/**
 * A named access flag of a field, such as ACC_TRANSIENT, with its bit in the class file.
 */
public final class NamedFlag {
  public final String name;
  public final long mask;

  public NamedFlag(String name, long mask) {
    this.name = name;
    this.mask = mask;
  }

  /**
   * Heap dumps record no field modifiers, so no field is known to carry the flag.
   */
  public boolean isTransient(FieldName field) {
    return false;
  }

  /**
   * Whether a field of this signature holds a reference: an object or an array.
   */
  public boolean isReferenceType(char signature) {
    return signature == 'L' || signature == '[';
  }
}
