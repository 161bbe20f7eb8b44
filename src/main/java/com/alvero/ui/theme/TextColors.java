/*
 * Picks one of four SwitchableColor values, fixed at construction, from a row's selection flag:
 * each getter returns onSelection for a selected row and its own colour otherwise.
 */
package com.alvero.ui.theme;

import com.alvero.ui.SwitchableColor;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

/**
 * Text colours of cells and labels: plain text, emphasised (selected-style) text and secondary
 * text, each for an unselected and a selected row.
 */
public final class TextColors {
  private final SwitchableColor text;
  private final SwitchableColor emphasis;
  private final SwitchableColor secondary;
  private final SwitchableColor onSelection;

  public TextColors(@NotNull SwitchableColor text, @NotNull SwitchableColor emphasis,
                    @NotNull SwitchableColor secondary, @NotNull SwitchableColor onSelection) {
    this.text = text;
    this.emphasis = emphasis;
    this.secondary = secondary;
    this.onSelection = onSelection;
  }

  @NotNull
  public Color colorFor(boolean selected) {
    return selected ? onSelection : text;
  }

  @NotNull
  public Color selectedColorFor(boolean selected) {
    return selected ? onSelection : emphasis;
  }

  @NotNull
  public Color activeColorFor(boolean selected) {
    return selected ? onSelection : secondary;
  }
}
