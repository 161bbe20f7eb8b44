/*
 * Immutable pair of a task's text after property expansion and its unexpanded form; text is
 * required, while raw is null unless expansion changed the text.
 */
package com.alvero.probes.youmonitor;

final class Ant$TextAndRaw {

  final String text;
  final String raw;

  public Ant$TextAndRaw(String text, String raw) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.text = text;
    this.raw = raw;
  }
}
