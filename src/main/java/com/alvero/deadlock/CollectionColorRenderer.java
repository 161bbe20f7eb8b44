/*
 * Colors the entries of a GcCountView collection combo by looking up each Symbol in the owner's
 * collectionColors map. That map must hold every entry before painting. GcCountView.refreshCombo
 * fills the map before it installs this renderer, and the combo entries are the map's own keys.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.Symbol;
import com.alvero.ui.ColorizedRenderer;

import java.awt.Color;

class CollectionColorRenderer extends ColorizedRenderer {
  final GcCountView owner;

  public CollectionColorRenderer(GcCountView owner) {
    this.owner = owner;
  }

  protected Color colorFor(Symbol value) {
    if (value == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    Color color = this.owner.collectionColors.get(value);
    if (color == null) throw new IllegalStateException("Method must not return null");
    return color;
  }

  @Override
  protected Color getColor(Object value) {
    if (value == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // A value that is not a Symbol fails the cast with ClassCastException.
    Color color = colorFor((Symbol)value);
    if (color == null) throw new IllegalStateException("Method must not return null");
    return color;
  }
}
