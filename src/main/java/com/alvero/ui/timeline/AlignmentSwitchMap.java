/*
 * Fills a lookup table from HorizontalAlignment ordinals to fixed case numbers: LEFT gets 1, RIGHT
 * gets 2, and every other constant keeps 0.
 */
package com.alvero.ui.timeline;

import com.alvero.treetable.HorizontalAlignment;

// Ordinal lookup table for switches over HorizontalAlignment
class AlignmentSwitchMap
{
  static final int[] $SwitchMap$com$alvero$ui$layout$HorizontalAlignment = new int[HorizontalAlignment.values().length];

  static
  {
    // If a constant is missing at run time, the NoSuchFieldError is swallowed and that entry stays
    // 0.
    try {
      $SwitchMap$com$alvero$ui$layout$HorizontalAlignment[HorizontalAlignment.LEFT.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {
    }

    try {
      $SwitchMap$com$alvero$ui$layout$HorizontalAlignment[HorizontalAlignment.RIGHT.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {
    }
  }
}
