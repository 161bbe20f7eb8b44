package com.alvero.deadlock;

import com.alvero.deobfuscator.DeobfuscatorType;
import com.alvero.ui.ListItemRenderer;

class DeobfuscatorTypeRenderer extends ListItemRenderer {
  final ObfuscatorOptionsPanel owner;

  public DeobfuscatorTypeRenderer(ObfuscatorOptionsPanel owner) {
    this.owner = owner;
  }

  protected void applySelection(DeobfuscatorType value) {
    if (value == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    setTitle(value.getDisplayName());
  }

  /**
   * Only DeobfuscatorType values are accepted: null is rejected outright, and any other type fails the
   * cast.
   */
  @Override
  protected void renderValue(Object value) {
    if (value == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    applySelection((DeobfuscatorType) value);
  }
}
