/*
 * Pairs a fixed string id with a mutable millisecond count, serialized by Gson as "id" and "ms".
 */
package com.alvero.report;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

class UsageEntry {
  @SerializedName("id")
  final String id;
  @SerializedName("ms")
  long ms;

  public UsageEntry(@NotNull String id) {
    this.id = id;
  }
}
