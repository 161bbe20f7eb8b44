/*
 * Selectable item for one generation: its name and description both read Generation followed by
 * the quoted call frame text, and setSelection marks in the target set every object of the panel
 * whose generation matches.
 */
package com.alvero.heap.dominators;

import com.alvero.snapshot.BitIterator;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.DisplayItem;

class GenerationGroup implements DisplayItem {
  final SnapshotDatabase heap;
  final Integer generation;
  final GenerationRowMapper mapper;

  public GenerationGroup(GenerationRowMapper mapper, SnapshotDatabase info, Integer generation) {
    this.mapper = mapper;
    this.heap = info;
    this.generation = generation;
  }

  @Override
  public String getName() {
    return "Generation '" + heap.describeCallFrame(generation) + "'";
  }

  @Override
  public String getDescription() {
    return "Generation '" + heap.describeCallFrame(generation) + "'";
  }

  @Override
  public void setSelection(SnapshotObject target) {
    if (target == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    {
      // Scans every object of the owning panel's set, reached through mapper.provider.owner, on
      // each call, so the cost grows with the whole set rather than with this generation.
      BitIterator it = mapper.provider.owner.objects.iterator();
      while (it.advance()) {
        int idx = it.getCurrent();
        if (mapper.provider.owner.snapshot.getGenerationOrMax(idx) == generation) {
          target.set(idx);
        }
      }
    }
  }
}
