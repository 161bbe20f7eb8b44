/*
 * Serializable pair of an action name and the number of times it was counted, incremented by
 * ActivityRecord.
 */
package com.alvero.report;

import com.google.gson.annotations.SerializedName;

class InvocationCount {
  @SerializedName("class")
  final String className;

  @SerializedName("count")
  int count;

  public InvocationCount(String className) {
    if (className == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      this.className = className;
    }
  }
}
