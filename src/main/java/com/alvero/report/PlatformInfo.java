/*
 * Describes one platform by name, architecture, CPU count and memory in megabytes, with an open
 * counter that Gson also writes. Equality and hashing use only the four descriptive fields, so
 * Report can merge repeated sightings of the same platform and count them on one object.
 */
package com.alvero.report;

import com.google.gson.annotations.SerializedName;
import com.alvero.util.Assertions;

public class PlatformInfo {
  @SerializedName("name")
  final String name;

  @SerializedName("arch")
  final String arch;

  @SerializedName("cpuCount")
  final int cpuCount;

  @SerializedName("physicalMemoryMb")
  final int physicalMemoryMb;

  /**
   * Left out of equals and hashCode, so changing the count never moves an instance within a hash
   * map.
   */
  @SerializedName("openCount")
  int openCount;

  public PlatformInfo(String name, String arch, int cpuCount, int memory) {
    if (name == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (arch == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else {
      this.name = name;
      this.arch = arch;
      this.cpuCount = cpuCount;
      this.physicalMemoryMb = memory;
    }
  }

  @Override
  public boolean equals(Object that) {
    // An exact class match is required, so a subclass instance never equals a PlatformInfo.
    if (this == that) {
      return true;
    } else if (that != null && this.getClass() == that.getClass()) {
      PlatformInfo other = (PlatformInfo)that;
      if (this.cpuCount != other.cpuCount) {
        return false;
      } else if (this.physicalMemoryMb != other.physicalMemoryMb) {
        return false;
      } else if (!this.name.equals(other.name)) {
        return false;
      } else {
        return this.arch.equals(other.arch);
      }
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Uses the same four fields as equals. name and arch cannot be null after the constructor's
    // checks, so the hashCode calls are safe here.
    return Assertions.hash(this.name.hashCode(), this.arch.hashCode(), this.cpuCount, this.physicalMemoryMb);
  }
}
