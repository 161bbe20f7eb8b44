/*
 * Places server tiles in a grid bag of four columns and adds each new tile to the owning chooser's
 * tiles list, so the chooser can later size and restyle it.
 */
package com.alvero.jeewizard;

import com.alvero.config.ServerType;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

class ServerGrid extends JPanel {
  int tileCount;
  final ServerChooserPanel owner;

  public ServerGrid(ServerChooserPanel owner) {
    super(new GridBagLayout());
    this.owner = owner;
  }

  public void addTile(ServerType serverType, String imageId) {
    if (serverType == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (imageId == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // tiles are laid out in rows of four
    int row = tileCount / 4;
    int col = tileCount % 4;
    // Only tiles below the first row or right of the first column get a small gap; for example,
    // tile index 5 sits at row 1, column 1 and gets both gaps.
    int top = row == 0 ? 0 : ServerChooserPanel.SMALL_GAP;
    int left = col == 0 ? 0 : ServerChooserPanel.SMALL_GAP;
    ServerTile tile = new ServerTile(owner, serverType, imageId);
    owner.tiles.add(tile);
    add(tile.panel, new LayoutConstraints(col, row, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.NONE, new Insets(top, left, 0, 0)));
    tileCount ++;
  }
}
