package com.alvero.deadlock;

/**
 * Labels ruler ticks as durations in the tick unit of the model's current scale, which it reads on
 * each call; tick 0 and negative ticks get no label.
 */
public final class UptimeFormatter implements TimeFormatter {
  private final TimeRuler view;

  public UptimeFormatter(TimeRuler v) {
    if (v == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    view = v;
  }

  @Override
  public String format(long millis, int tick) {
    if (tick > 0) return Formats.formatDuration(millis, view.getModel().getScale().getTickUnit());
    return null;
  }
}
