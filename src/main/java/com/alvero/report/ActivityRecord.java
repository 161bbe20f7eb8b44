/*
 * Records per-id usage time and per-action call counts, held in two lists that Gson writes to
 * JSON. Each list has a transient lookup map that is built on first use from the list's current
 * contents, so records read from JSON keep adding to their existing entries instead of duplicating
 * them. After that, new entries go into both the list and the map.
 */
package com.alvero.report;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class ActivityRecord {
  @SerializedName("actionInvocations")
  private final ArrayList<InvocationCount> actions = new ArrayList<>();

  @SerializedName("uiSamples2")
  private final ArrayList<UsageEntry> samples = new ArrayList<>();
  /**
   * Transient maps, so Gson neither writes them nor restores them. They are null after
   * construction or deserialization until the first add call rebuilds them.
   */
  private transient HashMap<String, InvocationCount> actionIndex;
  private transient HashMap<String, UsageEntry> sampleIndex;

  public void addSample(String id, long duration) {
    if (id == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      // Builds the index from the list at first use. If the list holds two entries with the same
      // id, the later one wins the slot.
      if (this.sampleIndex == null) {
        this.sampleIndex = new HashMap<>();
        Iterator<UsageEntry> iterator = this.samples.iterator();

        while(iterator.hasNext()) {
          UsageEntry s2 = iterator.next();
          this.sampleIndex.put(s2.id, s2);
        }
      }

      // A new id gets one entry, added to both the list and the index so they stay in step.
      UsageEntry entry = this.sampleIndex.get(id);
      if (entry == null) {
        entry = new UsageEntry(id);
        this.samples.add(entry);
        this.sampleIndex.put(id, entry);
      }

      // Durations add up: addSample("x", 40) then addSample("x", 25) leaves one entry with ms 65.
      entry.ms += duration;
    }
  }

  public void countAction(String action) {
    if (action == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      // Built the same way as sampleIndex, keyed by className.
      if (this.actionIndex == null) {
        this.actionIndex = new HashMap<>();
        Iterator<InvocationCount> iterator = this.actions.iterator();

        while(iterator.hasNext()) {
          InvocationCount a2 = iterator.next();
          this.actionIndex.put(a2.className, a2);
        }
      }

      InvocationCount entry = this.actionIndex.get(action);
      if (entry == null) {
        entry = new InvocationCount(action);
        this.actions.add(entry);
        this.actionIndex.put(action, entry);
      }

      // An action seen for the first time starts at 0 and goes to 1; each later call adds one.
      ++entry.count;
    }
  }
}
