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
   * Shows the name of instance field 0, an equals sign, and then the boxed value read from the
   * snapshot.
   */
  @Override
  public void write(@NotNull RichLabel label, @NotNull HeapSnapshot snapshot, int valueId) {
    label.addSpacing(Spacing.small);
    label.append(view.getInstanceField(0).getName(), StyledColor.fieldName);
    writeEquals(label);
    readPrimitive(snapshot, valueId).describe(label);
  }
}
