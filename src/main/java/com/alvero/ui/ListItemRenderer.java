/*
 * Reuses one RichLabel as a list cell renderer. Each call clears the label, sets the background
 * from the selection state, and then lets the subclass fill in the text through renderValue.
 * addText swaps the text color for the selection foreground while the row is selected.
 */
package com.alvero.ui;

import com.alvero.util.Asserts;

import org.jetbrains.annotations.NotNull;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

public abstract class ListItemRenderer<T> extends RichLabel implements ListCellRenderer<T> {
  private Color selectionBackground;
  private Color foreground;
  private Color selectionForeground;

  protected ListItemRenderer() {
    super(CellKind.RENDERER);
    this.setPadding(2, 0, 2, 0);
  }

  /**
   * Reads the list colors again whenever the look and feel changes; a missing key fails the
   * assertion.
   */
  @Override
  public void updateUI() {
    super.updateUI();

    selectionBackground = UIManager.getColor("List.selectionBackground");
    if (selectionBackground == null) {
      Asserts.fail();
    }

    foreground = UIManager.getColor("List.foreground");
    if (foreground == null) {
      Asserts.fail();
    }

    selectionForeground = UIManager.getColor("List.selectionForeground");
    if (selectionForeground == null) {
      Asserts.fail();
    }
  }

  @Override
  public final Component getListCellRendererComponent(
      JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus) {
    this.clearTotal();
    // hoverEnabled holds whether the row is selected; addText reads it.
    this.hoverEnabled = isSelected;
    // A negative index is drawn as unselected as well.
    if (!this.hoverEnabled || index < 0) {
      this.setOpaque(false);
      // Fully transparent, so the list's own background shows through.
      this.setBackground(new Color(0, 0, 0, 0));
      this.setForeground(foreground);
    } else {
      this.setOpaque(true);
      this.setBackground(selectionBackground);
    }
    // A null value leaves the label empty.
    if (value != null) {
      this.setPosition(Spacing.small);
      renderValue(value);
    }
    return this;
  }

  protected abstract void renderValue(T item);

  @NotNull
  @Override
  public final ComponentBuilder addText(@NotNull String text, @NotNull StyledColor style) {
    // Keeps the caller's style but replaces the color while selected.
    if (hoverEnabled) {
      super.addText(text, StyledColor.of(selectionForeground, style.style));
    } else {
      super.addText(text, style);
    }
    return this;
  }
}
