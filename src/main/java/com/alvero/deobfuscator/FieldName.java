/*
 * Represents a field whose mapped name is looked up under its owning class. setOwner must be
 * called before the first mapping, because map needs the owner's mapped name and hits Asserts.fail
 * without one. Two predicates report whether the field was made by the compiler: one checks the
 * raw name, the other checks the mapped name.
 */
package com.alvero.deobfuscator;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.util.Asserts;

public class FieldName extends MappedName {
  public static final FieldName[] EMPTY = new FieldName[0];
  /**
   * Set after construction rather than passed in; it must be present before getName or
   * getMappedName runs against a database.
   */
  private ClassName owner;

  public FieldName(SnapshotDatabase database, String name) {
    super(database, name);
    if(name == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
  }

  protected String map(Target2 target, String name) {
    if(target == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    else if(name == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    else {
      if(this.owner == null) {
        Asserts.fail();
      }

      // The owner is passed in mapped, original form because Target2 finds field tables through
      // its byOriginalName index.
      String result = target.mapFieldName(this.owner.getMappedName(), name);
      if(result != null) {
        return result;
      }
      else {
        throw new IllegalStateException("Method must not return null");
      }
    }
  }

  public void setOwner(ClassName owner) {
    this.owner = owner;
  }

  public String getName() {
    String result = this.getMappedName();
    if(result != null) {
      return result;
    }
    else {
      throw new IllegalStateException("Method must not return null");
    }
  }

  public ClassName getOwner() {
    return this.owner;
  }

  public String toString() {
    String result = this.getName();
    if(result != null) {
      return result;
    }
    else {
      throw new IllegalStateException("Method must not return null");
    }
  }
  
  /**
   * A field the compiler made (this$0, val$x, $assertionsDisabled): its raw name holds a '$'.
   */
  public boolean isSynthetic() {
    return this.getRawName().indexOf('$') >= 0;
  }

  public boolean isOuterInstanceField() {
	  // Checks the mapped name, so it recognises an outer-instance field such as "this$0" after
	  // mapping.
	  return this.getName().startsWith("this$");
  }
}
