/*
 * Represents a method name mapped in the context of its owning class and its descriptor. map asks
 * the owner and the descriptor for their mapped forms first, then passes them with the raw name to
 * Target2.mapMethodName, which looks up the original name by owner and by signature plus name.
 */
package com.alvero.deobfuscator;

import com.alvero.snapshot.SnapshotDatabase;

public class MethodName extends MappedName {
  private final ClassName owner;
  private final MethodDescriptor descriptor;

  public MethodName(SnapshotDatabase database, ClassName owner, MethodDescriptor descriptor, String name) {
    super(database, name);
    if(owner == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    else if(descriptor == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    else if(name == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    else {
      this.owner = owner;
      this.descriptor = descriptor;
      return;
    }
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

  protected String map(Target2 target, String name) {
    if(target == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    else if(name == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    else {
      // The owner and the signature are given in mapped form because Target2 finds classes by
      // original name, and ClassMapping keys methods by the registered signature text.
      String result = target.mapMethodName(this.owner.getMappedName(), this.descriptor.getMappedName(), name);
      if(result != null) {
        return result;
      }
      else {
        throw new IllegalStateException("Method must not return null");
      }
    }
  }

  public String toString() {
    throw new UnsupportedOperationException();
  }
}
