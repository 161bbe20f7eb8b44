/*
 * Gives one tile hover styling and turns clicks and drags on it into selection through the
 * chooser.
 */
package com.alvero.youmonitor.instructions;

import com.alvero.ui.laf.LafTheme;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TileMouseListener extends MouseAdapter {
  private final IdeTile tile;
  final IdeChooser chooser;

  public TileMouseListener(IdeChooser chooser, IdeTile tile) {
    // Only the tile is checked; the chooser is stored as given.
    if (tile == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.chooser = chooser;
    this.tile = tile;
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    if (e == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // The selected tile keeps its selected look; hover changes only unselected tiles.
    if (tile.ide != chooser.selected) {
      tile.panel.setBackground(LafTheme.TILE.hoverBackground);
      tile.panel.setBorder(LafTheme.TILE.hoverBorder);
    }
  }

  @Override
  public void mouseExited(MouseEvent e) {
    if (e == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Leaving an unselected tile restores the normal look; leaving the selected tile keeps its
    // style.
    if (tile.ide != chooser.selected) {
      tile.panel.setBackground(LafTheme.TILE.normalBackground);
      tile.panel.setBorder(LafTheme.TILE.normalBorder);
    }
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    if (e == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Swing delivers drag events to the tile where the press began, so dragging selects that tile.
    chooser.select(tile.ide);
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    if (e == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    chooser.select(tile.ide);
  }
}
