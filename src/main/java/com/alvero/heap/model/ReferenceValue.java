package com.alvero.heap.model;

import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import org.jetbrains.annotations.NotNull;

final class ReferenceValue extends BoxedValue {
  public ReferenceValue(ClassDescriptor view) {
    super(view);
  }

  @Override
  public boolean hasTypePrefix() {
    return true;
  }

  /**
   * Shows the name of the reference field, an equals sign, and then the value of the object it
   * points to.
   */
  @Override
  public void write(@NotNull RichLabel label, @NotNull HeapSnapshot snapshot, int valueId) {
    label.addSpacing(Spacing.small);
    label.append(view.getInstanceField(0).getName(), StyledColor.fieldName);
    writeEquals(label);
    int target = snapshot.getReference(valueId, 1);
    ValueAdapter value = target == 0 ? null : snapshot.getClassOfObject(target).getAnnotations();
    if (value != null) {
      value.write(label, snapshot, target);
    } else {
      label.append(toText(snapshot, valueId));
    }
  }

  /**
   * The value of the object the single reference field points to: its own value where its class
   * has one, else its class name.
   */
  @Override
  public String toText(HeapSnapshot snapshot, int valueId) {
    int target = snapshot.getReference(valueId, 1);
    if (target == 0) {
      return "null";
    }
    ValueAdapter value = snapshot.getClassOfObject(target).getAnnotations();
    return value != null ? value.toText(snapshot, target) : snapshot.getClassOfObject(target).getName();
  }

  @Override
  public Comparable<?> getComparable(HeapSnapshot snapshot, int valueId) {
    return toText(snapshot, valueId);
  }
}
