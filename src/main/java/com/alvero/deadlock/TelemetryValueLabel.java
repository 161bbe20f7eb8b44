/*
 * Keeps no text of its own. The base label asks formatValue for the text at each index, and the
 * answer comes straight from the provider, which decides both the value and its format.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SnapshotDatabase;

import org.jetbrains.annotations.NotNull;

/**
 * A dynamic label whose text for each record index is whatever the provider returns for that
 * index.
 */
class TelemetryValueLabel extends DynamicLabel {
  final TelemetryValueProvider provider;
  final TelemetryForm owner;

  public TelemetryValueLabel(TelemetryForm owner,
                         SnapshotDatabase telemetry,
                         TelemetryValueProvider extractor) {
    super(telemetry);
    this.owner = owner;
    provider = extractor;
  }

  @NotNull
  @Override
  protected String formatValue(int index) {
    return provider.getTelemetryValueText(index);
  }
}
