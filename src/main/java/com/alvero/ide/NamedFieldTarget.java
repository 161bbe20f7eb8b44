/*
 * Opens a field known only by its class name and field name strings, such as the classValueMap
 * entry added for class objects. Both names must be non-null.
 */
package com.alvero.ide;

import com.alvero.snapshot.SnapshotDatabase;

import org.jetbrains.annotations.NotNull;

final class NamedFieldTarget extends OpenTarget {
  final String className;
  final String fieldName;

  public NamedFieldTarget(String className, String fieldName) {
    if (className == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (fieldName == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.className = className;
    this.fieldName = fieldName;
  }

  @Override
  public void open(@NotNull SnapshotDatabase db) {
    if (db == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    IdeIntegration.openFieldInIde(db, className, fieldName);
  }

  @Override
  @NotNull
  public String getLabel() {
    // For example, "java.lang.Class" and "classValueMap" give "Field classValueMap declared in
    // java.lang.Class".
    String str = "Field " + fieldName + " declared in " + className;
    if (str == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return str;
  }
}
