/*
 * Gives a server tile its hover styling and turns clicks and drags on it into a selection in the
 * owning chooser. Hover changes skip the tile whose type equals owner.selectedServer, so the
 * selected tile keeps its selected look. selectServer then restyles every tile.
 */
package com.alvero.jeewizard;

import com.alvero.ui.laf.LafTheme;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TileMouseHandler extends MouseAdapter {
  private final ServerTile tile;
  final ServerChooserPanel owner;

  public TileMouseHandler(ServerChooserPanel owner, ServerTile tile) {
    if (tile == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.owner = owner;
    this.tile = tile;
  }

  @Override
  public void mouseEntered(MouseEvent evt) {
    if (evt == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (tile.serverType != owner.selectedServer) {
      tile.panel.setBackground(LafTheme.TILE.hoverBackground);
      tile.panel.setBorder(LafTheme.TILE.hoverBorder);
    }
  }

  @Override
  public void mouseExited(MouseEvent evt) {
    if (evt == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Restores the normal style only on unselected tiles, so a tile selected while hovered keeps
    // the selected style set by selectServer.
    if (tile.serverType != owner.selectedServer) {
      tile.panel.setBackground(LafTheme.TILE.normalBackground);
      tile.panel.setBorder(LafTheme.TILE.normalBorder);
    }
  }

  @Override
  public void mouseDragged(MouseEvent evt) {
    if (evt == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Swing sends drag events to the tile where the press began, so dragging from a tile selects
    // that tile, again on each drag event.
    owner.selectServer(tile.serverType);
  }

  @Override
  public void mouseClicked(MouseEvent evt) {
    if (evt == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    owner.selectServer(tile.serverType);
  }
}
