/*
 * Holds an immutable width and height, in pixels, from showOptions for writeImage.
 */
package com.alvero.export;

/**
 * Size of a chart image export, chosen in the image options dialog.
 */
public final class ImageSize {
  public final int width;
  public final int height;

  public ImageSize(int width, int height) {
    this.width = width;
    this.height = height;
  }
}
