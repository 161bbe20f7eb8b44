/*
 * Column whose cells hold integer ids into the owner's string store; getText turns an id into its
 * string, and formatText passes max to StringUtils.orDefault.
 */
package com.alvero.snapshot;

import com.alvero.util.StringUtils;

import org.jetbrains.annotations.NotNull;

public class StringValue extends EventColumn {
  public StringValue(EventTable owner, int index, String name) {
    super(owner, index, name);
  }

  @Override
  public final int getDataType() {
    return 2;
  }

  @Override
  public final boolean isSummable() {
    return true;
  }

  public final String getText(int rowId) {
    return owner.store.getStringById(getIntValue(rowId));
  }

  public final @NotNull String formatText(int rowId, @NotNull String max) {
    return StringUtils.orDefault(getText(rowId), max);
  }

  @Override
  public final int getIntValue(int rowId) {
    return owner.store.getIntValue(owner, rowId, index);
  }

  @Override
  public final long getValue(int rowId) {
    // The id is widened to long, so aggregates over this column combine ids, not texts.
    return getIntValue(rowId);
  }
}
