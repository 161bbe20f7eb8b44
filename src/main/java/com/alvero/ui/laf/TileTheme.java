/*
 * Supplies the tile look as plain public final fields: three backgrounds and three one-pixel line
 * borders for the normal, hover and selected tile states, with no methods and no switching between
 * themes. Every instance builds its own colors and borders.
 */
package com.alvero.ui.laf;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Colors and borders of selectable tiles (the server tiles of the Java EE wizard, the IDE buttons
 * of the IDE integration wizard): normal, under the mouse, and selected.
 */
public final class TileTheme {
  public final Color normalBackground = Color.WHITE;
  public final Color hoverBackground = new Color(235, 243, 250);
  public final Color selectedBackground = new Color(214, 232, 248);
  public final Border normalBorder = BorderFactory.createLineBorder(new Color(210, 210, 210));
  public final Border hoverBorder = BorderFactory.createLineBorder(new Color(150, 190, 225));
  public final Border selectedBorder = BorderFactory.createLineBorder(new Color(0, 120, 202));
  // The repository-type tiles and the IDE buttons read the same values under these names.
  public final Color background = normalBackground;
  public final Border border = normalBorder;
  /**
   * The aliases must stay below the fields they copy, because Java runs field initializers in
   * textual order and an alias declared earlier would read null.
   */
  public final Color NORMAL_BACKGROUND = normalBackground, HOVER_BACKGROUND = hoverBackground,
      SELECTED_BACKGROUND = selectedBackground;
  public final Border NORMAL_BORDER = normalBorder, HOVER_BORDER = hoverBorder, SELECTED_BORDER = selectedBorder;
}
