/*
 * Maps ChartMode ordinals to case numbers 1 to 3 for switch dispatch; each entry is guarded so a
 * constant missing at run time leaves its slot at 0.
 */
package com.alvero.chart.series;

class ModeSwitchMap {

  static final int[] $SwitchMap$com$alvero$ui$chart$series$ChartMode = new int[ChartMode.values().length];

  static {
    try {
      $SwitchMap$com$alvero$ui$chart$series$ChartMode[ChartMode.DOMINATING.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$alvero$ui$chart$series$ChartMode[ChartMode.ABSOLUTE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$alvero$ui$chart$series$ChartMode[ChartMode.ADDITIVE.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
  }

}
