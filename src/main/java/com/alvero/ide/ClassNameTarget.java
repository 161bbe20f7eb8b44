/*
 * Opens a class by name in the IDE. The name is stored without array brackets, open passes it to
 * the IDE integration, and the label shows it without type arguments.
 */
package com.alvero.ide;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.TypeNames;

import org.jetbrains.annotations.NotNull;

final class ClassNameTarget extends OpenTarget {
  final String name;

  private ClassNameTarget(String name) {
    if (name == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // findTargets compares this stored bracket-free name with field and method owner names to drop
    // duplicate class targets.
    this.name = TypeNames.stripArrayBrackets(name);
  }

  @Override
  public void open(@NotNull SnapshotDatabase db) {
    if (db == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    IdeIntegration.openClassInIde(db, name);
  }

  @Override
  @NotNull
  public String getLabel() {
    String stripTypeArguments = TypeNames.stripTypeArguments(name);
    if (stripTypeArguments == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return stripTypeArguments;
  }

  public ClassNameTarget(String name, ConstructorMarker constructorMarker) {
    this(name);
  }
}
