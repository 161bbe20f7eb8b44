/*
 * Eight constants, each fixing a signature character, a Java name, a byte size and an HPROF code;
 * JavaTypes searches them in declaration order.
 */
package com.alvero.heap.model;

/**
 * A primitive Java type with its signature character, size in bytes and HPROF basic type code.
 */
public enum PrimitiveType {
  /**
   * The HPROF codes run from 4 to 11 in declaration order, so each equals ordinal() + 4, although
   * the lookups match on the field rather than on the ordinal.
   */
  BOOLEAN('Z', "boolean", 1, 4),
  CHAR('C', "char", 2, 5),
  FLOAT('F', "float", 4, 6),
  DOUBLE('D', "double", 8, 7),
  BYTE('B', "byte", 1, 8),
  SHORT('S', "short", 2, 9),
  INT('I', "int", 4, 10),
  LONG('J', "long", 8, 11);

  public final char signature;
  public final String name;
  public final int size;
  public final int hprofType;

  PrimitiveType(char signature, String name, int size, int hprofType) {
    this.signature = signature;
    this.name = name;
    this.size = size;
    this.hprofType = hprofType;
  }
}
