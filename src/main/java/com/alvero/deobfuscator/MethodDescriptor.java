/*
 * Represents a parenthesised parameter list. Its mapped form is built by MappedNamesParser, which
 * maps each parameter type through the target. getSimpleDescriptor then cuts the mapped form down
 * to simple type names with SimpleNamesParser and caches it. Both builders wrap the parsed
 * parameters in "(" and ")", and map clears the simple-form cache so it follows the new mapped
 * name.
 */
package com.alvero.deobfuscator;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.util.Asserts;

public class MethodDescriptor extends MappedName {
  /**
   * Simple-name form of the mapped descriptor; null until first requested or after a remap.
   */
  private String cachedDescriptor;

  public MethodDescriptor(SnapshotDatabase database, String descriptor) {
    super(database, descriptor);
    if(descriptor == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
  }

  protected String map(Target2 target, String descriptor) {
    if(target == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    else if(descriptor == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    else {
      // Cleared because the simple form is derived from the mapped form being replaced.
      this.cachedDescriptor = null;
      String result = this.toMappedNames(descriptor, target);
      if(result != null) {
        return result;
      }
      else {
        throw new IllegalStateException("Method must not return null");
      }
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

  public String getSimpleDescriptor() {
    if(this.cachedDescriptor == null) {
      this.cachedDescriptor = this.toSimpleNames(this.getName()).intern();
    }

    String result = this.cachedDescriptor;
    if(result != null) {
      return result;
    }
    else {
      throw new IllegalStateException("Method must not return null");
    }
  }

  private String toSimpleNames(String descriptor) {
    if(descriptor == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    else {
      if(!descriptor.startsWith("(")) {
        Asserts.fail();
      }

      if(!descriptor.endsWith(")")) {
        Asserts.fail();
      }

      // The input length is only an initial capacity.
      StringBuilder builder = new StringBuilder(descriptor.length());
      // Written before parsing so that the parsers' length check sees 1 and puts no comma before
      // the first parameter.
      builder.append('(');
      (new SimpleNamesParser(this, builder)).parseParams(descriptor);
      builder.append(')');
      String result = builder.toString();
      if(result != null) {
        return result;
      }
      else {
        throw new IllegalStateException("Method must not return null");
      }
    }
  }

  private String toMappedNames(String descriptor, Target2 target) {
    if(descriptor == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    else if(target == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    else {
      if(!descriptor.startsWith("(")) {
        Asserts.fail();
      }

      if(!descriptor.endsWith(")")) {
        Asserts.fail();
      }

      StringBuilder builder = new StringBuilder(descriptor.length());
      builder.append('(');
      (new MappedNamesParser(this, builder, target)).parseParams(descriptor);
      builder.append(')');
      String result = builder.toString();
      if(result != null) {
        return result;
      }
      else {
        throw new IllegalStateException("Method must not return null");
      }
    }
  }

  /**
   * Not supported; callers use getName or getSimpleDescriptor.
   */
  public String toString() {
    throw new UnsupportedOperationException();
  }

}
