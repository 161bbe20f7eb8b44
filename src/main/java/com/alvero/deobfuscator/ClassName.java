/*
 * Wraps a raw type name and presents its mapped form, taken from MappedName.getMappedName. Simple,
 * nested and package names are derived from the mapped name through TypeNames and cached in
 * fields. map is the hook MappedName calls when it remaps: it clears those caches and then asks
 * the target to map the type name.
 */
package com.alvero.deobfuscator;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.TypeNames;

public final class ClassName extends MappedName {
  public static final ClassName[] EMPTY = new ClassName[0];
  /**
   * Lazily filled caches; null means not yet computed, so they can be cleared and later rebuilt
   * from the current mapped name.
   */
  private String simpleName;
  private String nestedName;
  private String packageName;

  public ClassName(SnapshotDatabase database, String typeName) {
    super(database, typeName);
    if(typeName == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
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

  public String getSimpleName() {
    if(this.simpleName == null) {
      this.simpleName = TypeNames.getSimpleName(this.getMappedName());
    }

    String result = this.simpleName;
    if(result != null) {
      return result;
    }
    else {
      throw new IllegalStateException("Method must not return null");
    }
  }

  public String getNestedName() {
    if(this.nestedName == null) {
      this.nestedName = TypeNames.getNestedName(this.getMappedName());
    }

    String result = this.nestedName;
    if(result != null) {
      return result;
    }
    else {
      throw new IllegalStateException("Method must not return null");
    }
  }

  /**
   * The display form is the simple name, not the fully qualified one.
   */
  public String getDisplayName() {
    String result = this.getSimpleName();
    if(result != null) {
      return result;
    }
    else {
      throw new IllegalStateException("Method must not return null");
    }
  }

  public String getPackageName() {
    if(this.packageName == null) {
      this.packageName = TypeNames.getPackageName(this.getMappedName());
    }

    String result = this.packageName;
    if(result != null) {
      return result;
    }
    else {
      throw new IllegalStateException("Method must not return null");
    }
  }

  /**
   * The cached parts are cleared first because they were derived from the previous mapped name;
   * the next getter call computes them again.
   */
  protected String map(Target2 target, String name) {
    if(target == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    else if(name == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    else {
      this.simpleName = null;
      this.nestedName = null;
      this.packageName = null;
      // mapTypeName also handles array suffixes, so a name such as "a[]" keeps its brackets.
      String result = target.mapTypeName(name);
      if(result != null) {
        return result;
      }
      else {
        throw new IllegalStateException("Method must not return null");
      }
    }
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

}
