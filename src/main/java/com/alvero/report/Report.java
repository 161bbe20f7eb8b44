/*
 * Root object of the usage report written by Gson. It holds a random id, per-build activity
 * records, counters, screen resolutions, the current UI platform and the distinct platforms seen
 * in snapshots. Snapshot platforms are merged through a transient map that uses each platform as
 * its own key. The map is rebuilt from the list when first needed and updated on every add or
 * remove.
 */
package com.alvero.report;

import com.google.gson.annotations.SerializedName;
import com.alvero.util.RandomStringGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class Report {
  public void setUiPlatform(PlatformInfo pi) {
    if (pi == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      // The open count carries over from the platform it replaces: the first call gives 1, the
      // next 2 and so on, even when the new platform differs.
      int openCount = this.uiPlatform != null ? this.uiPlatform.openCount + 1 : 1;
      this.uiPlatform = pi;
      this.uiPlatform.openCount = openCount;
    }
  }

  public void recordSnapshotPlatform(PlatformInfo pi) {
    if (pi == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      // A lazy index from the list, needed because Gson leaves this transient field null. Keying
      // each platform by itself lets a new equal object find the stored one.
      if (this.platformIndex == null) {
        this.platformIndex = new HashMap<>();
        Iterator<PlatformInfo> iterator = this.snapshotPlatforms.iterator();

        while(iterator.hasNext()) {
          PlatformInfo p2 = iterator.next();
          this.platformIndex.put(p2, p2);
        }
      }

      // An equal platform already stored gets its count raised; an unseen one is stored as given,
      // with its count going from its current value up by one.
      PlatformInfo existing = this.platformIndex.get(pi);
      if (existing == null) {
        existing = pi;
        this.snapshotPlatforms.add(pi);
        this.platformIndex.put(existing, existing);
      }

      ++existing.openCount;
    }
  }

  /** Drops a platform recorded by recordSnapshotPlatform, with its count. */
  public void removeSnapshotPlatform(PlatformInfo pi) {
    // List removal uses equals, so any equal platform object works. The index is touched only if
    // it exists; otherwise it will be rebuilt from the list on the next record.
    if (this.snapshotPlatforms.remove(pi) && this.platformIndex != null) {
      this.platformIndex.remove(pi);
    }
  }

  /**
   * A new random 32-character alphanumeric id for each Report created.
   */
  @SerializedName("guid")
  private final String guid = RandomStringGenerator.alphanumeric().nextString(32);

  @SerializedName("application")
  private final String application = "AlveRo Java Profiler";

  @SerializedName("builds")
  final HashMap<String, ActivityRecord> builds = new HashMap<>();

  @SerializedName("uiPlatform")
  private PlatformInfo uiPlatform;

  @SerializedName("snapshotPlatforms")
  private final ArrayList<PlatformInfo> snapshotPlatforms = new ArrayList<>();

  @SerializedName("resolutions")
  List<? extends Resolution> resolutions;

  @SerializedName("counters")
  final HashMap<String, HashMap<String, Long>> counters;
  /**
   * Maps each stored snapshot platform to itself. It is null until recordSnapshotPlatform first
   * runs.
   */
  private transient HashMap<PlatformInfo, PlatformInfo> platformIndex;

  public Report() {
    this.resolutions = Collections.emptyList();
    this.counters = new HashMap<>();
  }
}
