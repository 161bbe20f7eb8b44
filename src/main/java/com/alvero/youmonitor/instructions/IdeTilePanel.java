/*
 * A grid panel that creates the four Ide tiles in a fixed order and places them row by row. Each
 * tile is registered with the chooser as it is added.
 */
package com.alvero.youmonitor.instructions;

import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

class IdeTilePanel extends JPanel {
  int count;
  final IdeChooser chooser;

  public IdeTilePanel(IdeChooser chooser) {
    super(new GridBagLayout());
    this.chooser = chooser;

    addIde(Ide.ECLIPSE);
    addIde(Ide.IDEA);
    addIde(Ide.NETBEANS);
    addIde(Ide.STANDALONE);
  }

  public void addIde(Ide ide) {
    if (ide == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // tiles are laid out in rows of 4
    int x = count % 4;
    int y = count / 4;
    // Only tiles after the first column or row get a gap inset. Example: the fifth tile (count 4)
    // gets x=0, y=1, so only the top inset is the gap.
    int gx = (x == 0) ? 0 : IdeChooser.gap;
    int gy = (y == 0) ? 0 : IdeChooser.gap;
    IdeTile tile = new IdeTile(chooser, ide);
    // Registering the tile lets the chooser size and restyle it.
    chooser.tiles.add(tile);
    LayoutConstraints c = new LayoutConstraints(x, y, 1, 1, 1, 1, Anchor.CENTER, Fill.NONE, new Insets(gy, gx, 0, 0));
    add(tile.panel, c);
    count++;
  }
}
