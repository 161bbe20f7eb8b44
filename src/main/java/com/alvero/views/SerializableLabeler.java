/*
 * Prefixes each table row label with a styled Serializable or Non-Serializable tag, followed by
 * normal spacing.
 */
package com.alvero.views;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.ui.TableListener;

public class SerializableLabeler implements TableListener {
  private final StyledColor serializableStyle = StyledColor.SERIALIZABLE;
  private final StyledColor nonSerializableStyle = StyledColor.NON_SERIALIZABLE;

  @Override
  public void onStart(RichLabel label, HeapSnapshot snapshot, int id) {
    if (label == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // An object is tagged serializable when its getDominator value is contained in the snapshot's
    // instance index. Any value not in that index gets the non-serializable tag.
    int dominator = snapshot.getDominator(id);
    boolean isSerializable = snapshot.getInstanceIndex().contains(dominator);
    if (isSerializable) {
      label.appendStyled("[Serializable]", serializableStyle);
      label.appendSpacing(Spacing.normal);
    }
    else {
      label.appendStyled("[Non-Serializable]", nonSerializableStyle);
      label.appendSpacing(Spacing.normal);
    }
  }
}
