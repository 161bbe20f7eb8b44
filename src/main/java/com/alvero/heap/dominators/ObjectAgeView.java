/*
 * Retained-size panel that groups recorded objects by age bucket. The base panel asks groupAt for
 * each row's bucket, taken straight from the snapshot by index, and uses ScopeNodeProvider to
 * compute sizes. Both the tooltip and the description come from the bucket's describe text, while
 * groupName returns null. No extra columns are added.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.AgeRange;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.ConfigHelpTopics;
import com.alvero.ui.HelpHint;
import com.alvero.export.ExportName;
import com.alvero.n.r.retention.RetainedNode;
import com.alvero.n.r.retention.RetainedQueue;

import java.util.ArrayList;

public final class ObjectAgeView extends AbstractRetainedSizePanel {
  public static final boolean ENABLED = true;
  public static final String NAME = "Object Age";

  public ObjectAgeView(HeapSnapshot snapshot, SnapshotObject objectSet) {
    super(NAME, snapshot, objectSet, "ages", new ExportName("Recorded objects by age"));
    // The table initially sorts by its first column.
    this.table.sortBy(0, true);
  }

  @Override
  public RetainedQueue<AgeRange> createSizeCalculator(SnapshotObject objectSet) {
    // A provider is created for each object set and computes retained sizes per age bucket.
    return new ScopeNodeProvider(this, objectSet);
  }

  @Override
  protected boolean isExactSupported() {
    return true;
  }

  /**
   * Row index and bucket index are the same, so the table's row order follows the snapshot's
   * bucket order.
   */
  protected AgeRange getRecord(int index) {
    AgeRange bucket = this.snapshot.getAgeBucket(index);
    if (bucket == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return bucket;
  }

  public String getAgeLabel(AgeRange range) {
    return range.describe();
  }

  public String getRowLabel(AgeRange range) {
    return getAgeLabel(range);
  }

  /**
   * Always null, so groupName is null as well.
   */
  protected String getRowTooltip(AgeRange range) {
    return null;
  }

  @Override
  public void addColumns(ArrayList list) {
  }

  @Override
  protected HelpHint createHint() {
    return new HelpHint(ConfigHelpTopics.ages, "Ages: how long recorded objects exist");
  }

  /**
   * Tooltip and description resolve to the same describe text.
   */
  @Override
  public String groupTooltip(RetainedNode group) {
    return getRowLabel((AgeRange) group);
  }

  @Override
  public String groupDescription(RetainedNode group) {
    return getAgeLabel((AgeRange) group);
  }

  @Override
  protected String groupName(RetainedNode group) {
    return getRowTooltip((AgeRange) group);
  }

  @Override
  protected RetainedNode groupAt(int row) {
    RetainedNode group = getRecord(row);
    if (group == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return group;
  }
}
