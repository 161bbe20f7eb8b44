/*
 * Mouse handler for one tile. Entering and leaving swap between the theme's hover and normal
 * background and border. Clicking or dragging selects the tile's type on the chooser. Hover
 * changes apply only while the tile is not the chooser's selectedType, so the selected tile's look
 * is left as it is.
 */
package com.alvero.youmonitor.remote.ui;

import com.alvero.ui.laf.LafTheme;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ServerTileListener extends MouseAdapter {
  private final ServerTile tile;
  final RepositoryTypePage chooser;

  public ServerTileListener(RepositoryTypePage chooser, ServerTile tile) {
    if (tile == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.chooser = chooser;
    this.tile = tile;
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    if (e == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Reference comparison with the chooser's current selection. If the user hovers the selected
    // tile, its styling is not touched.
    if (tile.server != this.chooser.selectedType) {
      tile.panel.setBackground(LafTheme.tileStyle.hoverBackground);
      tile.panel.setBorder(LafTheme.tileStyle.hoverBorder);
    }
  }

  @Override
  public void mouseExited(MouseEvent e) {
    if (e == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (tile.server != this.chooser.selectedType) {
      tile.panel.setBackground(LafTheme.tileStyle.normalBackground);
      tile.panel.setBorder(LafTheme.tileStyle.normalBorder);
    }
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    if (e == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.chooser.select(tile.server);
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    if (e == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.chooser.select(tile.server);
  }
}
