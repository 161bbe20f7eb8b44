/*
 * A wizard page showing one tile per Ide and recording the user's choice. The constructor builds
 * an IdeTilePanel, whose addIde calls fill tiles; afterwards every tile is resized to one shared
 * square. TileMouseListener calls select on click or drag, which restyles all tiles and sets
 * selected. validate then copies selected into the shared IdeSelection, which RepositoryPage reads
 * next.
 */
package com.alvero.youmonitor.instructions;

import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.Fonts;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Spacing;
import com.alvero.ui.WizardPage;
import com.alvero.ui.laf.LafTheme;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

class IdeChooser implements WizardPage<IdeSelection> {
  /**
   * isSkipped returns this constant, so the page is never skipped.
   */
  private static final boolean selectable = false;
  private static final int padding = 15;
  private static final int iconPadding = 15;
  private static final int labelPadding = 15;

  private final JPanel panel;
  /**
   * Filled by IdeTilePanel.addIde while the constructor runs; select and the sizing loop depend on
   * it being complete.
   */
  final ArrayList<IdeTile> tiles = new ArrayList<IdeTile>();
  /**
   * Null until the first click or drag; listeners compare against it to decide hover styling.
   */
  Ide selected;

  static final int tileMargin = Spacing.toPixels(1);
  private static final int columns = 4;
  static final int gap = Spacing.toPixels(0.35);

  static final Font labelFont = Fonts.getDefaultFont();

  public IdeChooser() {
    panel = new JPanel(new GridBagLayout());

    IdeTilePanel idePanel = new IdeTilePanel(this);
    LayoutConstraints c = new LayoutConstraints(0, 1, 1, 1, 1, 1, Anchor.NORTH, Fill.NONE, new Insets(0, 0, 0, 0));
    panel.add(idePanel, c);

    // give all tiles the same square size
    int size = 0;
    for (IdeTile tile : tiles) {
      Dimension preferredSize = tile.panel.getPreferredSize();
      size = Math.max(preferredSize.width, size);
      size = Math.max(preferredSize.height, size);
    }
    Dimension dimension = new Dimension(size, size);
    for (IdeTile tile : tiles) {
      tile.panel.setPreferredSize(dimension);
    }
  }

  @Override
  public JComponent getComponent() {
    if (panel == null) throw new IllegalStateException("Method must not return null");
    return panel;
  }

  @Override
  public boolean isSkipped(IdeSelection data) {
    if (data == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return selectable;
  }

  @Override
  public String validate(IdeSelection data, boolean changingStep) {
    if (data == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Advancing is blocked with this message until a tile has been chosen.
    if (selected == null) {
      return "Choose the way how you are running builds";
    }
    data.ide = selected;
    return null;
  }

  @Override
  public boolean precedes(IdeSelection data, WizardPage<IdeSelection> targetPage) {
    if (data == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (targetPage == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    // This page is declared to come before RepositoryPage only.
    return targetPage instanceof RepositoryPage;
  }

  public void select(Ide ide) {
    if (ide == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    for (IdeTile tile : tiles) {
      // Every tile is restyled, so the previously selected tile returns to normal and the new one
      // shows the selected look.
      tile.panel.setBackground(tile.ide == ide ? LafTheme.TILE.selectedBackground : LafTheme.TILE.normalBackground);
      tile.panel.setBorder(tile.ide == ide ? LafTheme.TILE.selectedBorder : LafTheme.TILE.normalBorder);
    }
    selected = ide;
  }
}
