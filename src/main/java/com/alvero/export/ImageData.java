/*
 * Holds an encoded image for embedding: its bytes, its pixel size, the format name used in the
 * data URI and an optional title. Bytes and format are required, title may be null, and the size
 * is not checked.
 */
package com.alvero.export;

class ImageData {
  final byte[] bytes;
  final int width;
  final int height;
  final String format;
  final String title;

  public ImageData(byte[] bytes, int width, int height, String format, String title) {
    if (bytes == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (format == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    this.bytes = bytes;
    this.width = width;
    this.height = height;
    this.format = format;
    this.title = title;
  }
}
