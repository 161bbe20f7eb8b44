/*
 * Display item for one reachability scope, named and described by its kind. Selecting it unions
 * the scope's objects into the given output set and keeps objects already there.
 */
package com.alvero.heap.dominators;

import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.DisplayItem;
import org.jetbrains.annotations.NotNull;

class ScopeRow implements DisplayItem {
  final ScopeEntry entry;
  final ScopeRowMapper mapper;

  public ScopeRow(ScopeRowMapper mapper, ScopeEntry entry) {
    this.mapper = mapper;
    this.entry = entry;
  }

  @Override
  public String getName() {
    return entry.kind.title;
  }

  @Override
  public String getDescription() {
    return entry.kind.description;
  }

  @Override
  public void setSelection(@NotNull SnapshotObject out) {
    out.union(entry.objects);
  }
}
