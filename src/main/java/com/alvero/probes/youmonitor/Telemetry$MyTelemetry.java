/*
 * Telemetry writes getGuid, getName and getRatio into each definition record and getValue into
 * every sample. A value of -1 means unknown and is left out.
 */
package com.alvero.probes.youmonitor;

import org.jetbrains.annotations.NotNull;

/**
 * One telemetry counter of the build process: its name, its id and its current value, which is
 * multiplied by the ratio when read.
 */
interface Telemetry$MyTelemetry {
  @NotNull String getName();

  @NotNull String getGuid();

  long getValue();

  long getRatio();
}
