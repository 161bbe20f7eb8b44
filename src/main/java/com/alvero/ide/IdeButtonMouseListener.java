/*
 * Gives an IDE tile its hover and selection behavior. Entering and leaving the tile swap between
 * hover and normal colors. The currently selected tile is left alone so its selected look stays. A
 * click or a drag asks the owning panel to select this tile's IDE, and the panel then restyles
 * every tile.
 */
package com.alvero.ide;

import com.alvero.ui.laf.LafTheme;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class IdeButtonMouseListener extends MouseAdapter {

  final IdeSelectionPanel owner;
  private final IdeButton myButton;

  public IdeButtonMouseListener(final IdeSelectionPanel outer, final IdeButton ide) {
    if (ide == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    owner = outer;
    myButton = ide;
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    if (e == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    // Comparing with the owner's current selection keeps the selected colors set by setSelectedIde
    // from being overwritten by hover styling.
    if (myButton.ide != owner.mySelectedIde) {
      myButton.button.setBackground(LafTheme.TILE.hoverBackground);
      myButton.button.setBorder(LafTheme.TILE.hoverBorder);
    }
  }

  @Override
  public void mouseExited(MouseEvent e) {
    if (e == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (myButton.ide != owner.mySelectedIde) {
      myButton.button.setBackground(LafTheme.TILE.normalBackground);
      myButton.button.setBorder(LafTheme.TILE.normalBorder);
    }
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    if (e == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    // A drag also selects the tile, so a press that moves before release, which AWT does not
    // report as a click, still picks it.
    this.owner.setSelectedIde(myButton.ide);
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    if (e == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    this.owner.setSelectedIde(myButton.ide);
  }

}
