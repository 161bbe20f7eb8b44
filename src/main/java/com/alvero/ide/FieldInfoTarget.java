/*
 * Opens a known field in the IDE by passing its field description and the snapshot database to the
 * IDE integration. The label names the field and its owner's display name. findTargets reads the
 * owner to drop a duplicate class target.
 */
package com.alvero.ide;

import com.alvero.deobfuscator.FieldName;
import com.alvero.snapshot.SnapshotDatabase;

import org.jetbrains.annotations.NotNull;

final class FieldInfoTarget extends OpenTarget {
  final FieldName fieldInfo;

  private FieldInfoTarget(FieldName i) {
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
    // For example, field count on an owner displayed as Foo gives "Field count declared in Foo".
    String str = "Field " + fieldInfo.getName() + " declared in " + fieldInfo.getOwner().getDisplayName();
    if (str == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return str;
  }

  /**
   * Delegates to the private constructor, which rejects a null FieldName.
   */
  public FieldInfoTarget(FieldName i, ConstructorMarker constructorMarker) {
    this(i);
  }
}
