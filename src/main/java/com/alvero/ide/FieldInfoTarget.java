package com.alvero.ide;

import com.alvero.classes.FieldInfo;
import com.alvero.snapshot.SnapshotDatabase;

import org.jetbrains.annotations.NotNull;

/**
 * findTargets reads fieldInfo's declaring class to drop the matching class target.
 */
final class FieldInfoTarget extends OpenTarget {
  final FieldInfo fieldInfo;

  private FieldInfoTarget(FieldInfo i) {
    if (i == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.fieldInfo = i;
  }

  @Override
  public void open(@NotNull SnapshotDatabase db) {
    if (db == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    IdeIntegration.openFieldInIde(db, fieldInfo);
  }

  @Override
  @NotNull
  public String getLabel() {
    String str = "Field " + fieldInfo.getName() + " declared in " + fieldInfo.getDeclaringClass().getDisplayName();
    if (str == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return str;
  }

  /**
   * Delegates to the private constructor, which rejects a null FieldInfo.
   */
  public FieldInfoTarget(FieldInfo i, ConstructorMarker constructorMarker) {
    this(i);
  }
}
