/*
 * Represents one probe in the probe table by name only. Each call reads the mode live from the
 * owning dialog's mode store, so a row never holds a stale mode.
 */
package com.alvero.n.calltree2;

import com.alvero.api.ProbeActivityMode;
import com.alvero.util.UnexpectedValueException;

final class ProbeRow {
  public final String name;
  final ProbeDialog owner;

  public ProbeRow(ProbeDialog owner, final String name) {
    if (name == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.owner = owner;
    this.name = name;
  }

  public ProbeActivityMode getMode() {
    ProbeActivityMode probeActivityMode = owner.modes.getMode(name);
    // A name with no mode in the store fails here rather than producing an empty cell.
    if (probeActivityMode == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return probeActivityMode;
  }

  public String getModeText() {
    ProbeActivityMode mode = getMode();
    switch (mode) {
      case ON:
        return "On";
      case OFF:
        return "Off";
      case AUTO:
        return "Auto";
      // Any enum value other than ON, OFF or AUTO is rejected, so a newly added mode must be given
      // a case here.
      default:
        throw new UnexpectedValueException(mode);
    }
  }
}
