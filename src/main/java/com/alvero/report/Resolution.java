/*
 * Serializable pair of a width and a height, stored in Report's list of resolutions.
 */
package com.alvero.report;

import com.google.gson.annotations.SerializedName;

public class Resolution {
  @SerializedName("width")
  private final int width;

  @SerializedName("height")
  private final int height;

  public Resolution(int width, int height) {
    this.width = width;
    this.height = height;
  }
}
