package com.alvero.heap.model;

import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

public class ClassName extends CacheableKey {

  private final com.alvero.deobfuscator.ClassName name;

  private final int ordinal;

  private final int flags;

  @NotNull
  public static final ClassName[] EMPTY = new ClassName[0];

  protected static final int UNKNOWN_ORDINAL = Integer.MAX_VALUE;

  protected static final int ROOT_ORDINAL = 0;

  public ClassName(com.alvero.deobfuscator.ClassName name, int ordinal, int flags) {
    if (ordinal < 0)
      Asserts.fail();

    this.name = name;
    this.ordinal = ordinal;
    this.flags = flags;
  }

  @NotNull
  public static ClassName of(@NotNull com.alvero.deobfuscator.ClassName name) {
    if (name == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    ClassName result = new ClassName(name, UNKNOWN_ORDINAL, 0);
    if (result == null)
      throw new IllegalStateException("Method must not return null");
    return result;
  }

  public final com.alvero.deobfuscator.ClassName getName() {
    return name;
  }

  public final int getOrdinal() {
    return ordinal;
  }

  public int getFlags() {
    return flags;
  }

  public boolean hasFlags() {
    return flags != 0;
  }

  @Override
  public boolean isRoot() {
    return false;
  }

  public final int compareName(@NotNull CacheableKey other) {
    if (other == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (other instanceof MemoryPackage) {
      return 1;
    }

    ClassName otherName = (ClassName) other;
    // Names differing only in case compare as 0 here though equals tells them apart; any other
    // CacheableKey subtype fails the cast with ClassCastException.
    return name.getName().compareToIgnoreCase(otherName.name.getName());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ClassName)) return false;
    final ClassName other = (ClassName) o;
    // Because ordinals count, a key from of() is not equal to the registered ClassName with the
    // same name; hashCode uses only the name, so equal keys still hash alike.
    return ordinal == other.ordinal && name.equals(other.getName());
  }

  @Override
  public final int hashCode() {
    return name.hashCode();
  }

  @Override
  public final String toString() {
    return "ClassName@" + Integer.toHexString(System.identityHashCode(this)) + "{" +
      name + " ordinal=" + ordinal + "}";
  }

  @Override
  public int compareTo(@NotNull CacheableKey o) {
    if (o == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return compareName(o);
  }
}
