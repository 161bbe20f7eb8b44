package com.alvero.deobfuscator;

import com.alvero.snapshot.SnapshotDatabase;

public abstract class MappedName {
  private final String name;
  private final SnapshotDatabase database;
  private String mappedValue;
  /**
   * Identity of the Target2 the cached mappedValue was computed for; it starts null.
   */
  private Target2 lastTarget;

  public MappedName(SnapshotDatabase database, String name) {
    super();
    if(name == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    else {
      this.database = database;
      this.name = name;
      return;
    }
  }

  /**
   * Subclasses turn the raw name into its mapped form using the given target; they may also clear
   * their own derived caches here.
   */
  protected abstract String map(Target2 target, String name);

  public String getRawName() {
    String result = this.name;
    if(result != null) {
      return result;
    }
    else {
      throw new IllegalStateException("Method must not return null");
    }
  }

  // The mapped value is recomputed whenever the database switches to another target
  public String getMappedName() {
    String result;
    if(this.database == null) {
      // Without a database there is no target, so the raw name is returned unchanged.
      result = this.name;
      if(result != null) {
        return result;
      }
    }
    else {
      Target2 target = this.database.getPlatformInfo();
      // Compared by identity; because lastTarget starts null, the first call with a non-null
      // target always maps.
      if(this.lastTarget != target) {
        // Interned so that equal mapped strings share one instance.
        this.mappedValue = this.map(target, this.name).intern();
        this.lastTarget = target;
      }

      result = this.mappedValue;
      if(result != null) {
        return result;
      }
    }

    throw new IllegalStateException("Method must not return null");
  }

  public SnapshotDatabase getDatabase() {
    return this.database;
  }

  public boolean equals(Object object) {
    if(this == object) {
      return true;
    }
    else if(!(object instanceof MappedName)) {
      return false;
    }
    else {
      MappedName other = (MappedName) object;
      // Two objects with different raw names are equal if they map to the same name; because that
      // name depends on the current target, equality and hash codes can change when the target
      // changes.
      return this.getMappedName().equals(other.getMappedName());
    }
  }

  public int hashCode() {
    return this.getMappedName().hashCode();
  }

}
