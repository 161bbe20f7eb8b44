/*
 * Adapts GraphUtils.formatTime to the TimeFormatter interface, labelling a time against the given
 * record source. It uses the tick unit the ruler's model currently has.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.RecordSource;

public class ValueFormatAdapter implements TimeFormatter {

  private final RecordSource<?> values;
  private final TimeRuler settings;

  public ValueFormatAdapter(RecordSource<?> values, TimeRuler settings) {
    if (values == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (settings == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.values = values;
    this.settings = settings;
  }

  @Override
  public String format(long time, int accuracy) {
    // An accuracy of zero or less yields null. The scale is read from the ruler on every call, so
    // a change to its tick unit applies to the next label.
    if (accuracy > 0) {
      TimeScale scale = settings.getModel().getScale().getTickUnit();
      return GraphUtils.formatTime(values, time, scale);
    }
    return null;
  }

}
