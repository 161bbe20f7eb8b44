/*
 * Shows one clickable tile per server type in a four-column grid and keeps the chosen type as this
 * wizard page's selection. The constructor passes itself to a ServerGrid, whose addTile calls fill
 * the shared tiles list, and then sizes every tile to one common square. selectServer restyles all
 * tiles and stores selectedServer, which TileMouseHandler reads so that hovering leaves the
 * selected tile's look alone. As a wizard page, isSkipped loads the model's server type into the
 * tiles, and validate writes the chosen type back or returns an error message while nothing is
 * selected.
 */
package com.alvero.jeewizard;

import com.alvero.config.ServerType;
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

abstract class ServerChooserPanel implements WizardPage {
  private final JPanel panel;
  private static final int GRID_COLUMNS = 4;
  static final int SMALL_GAP = Spacing.toPixels(0.35);
  static final int MEDIUM_GAP = Spacing.toPixels(1.0);
  static final int LARGE_GAP = Spacing.toPixels(1.0);
  static final int TILE_PADDING_X = Spacing.toPixels(1.0);
  static final int TILE_PADDING_Y = Spacing.toPixels(1.0);
  /**
   * Filled by ServerGrid.addTile in creation order; the constructor reads it only after all tiles
   * exist.
   */
  final ArrayList<ServerTile> tiles = new ArrayList<ServerTile>();

  /**
   * Null until a tile is clicked or dragged, or a selection with a type is loaded.
   */
  ServerType selectedServer;
  private static final int DEFAULT_INDEX = 0;
  static final Font labelFont = Fonts.getDefaultFont();
  static final Font detailFont = Fonts.getItalicFont();

  private static final String NO_IMAGE_ID = "";
  private static final boolean defaultFlag = false;

  public ServerChooserPanel() {
    panel = new JPanel(new GridBagLayout());
    ServerGrid grid = new ServerGrid(this);
    grid.addTile(ServerType.GERONIMO, "geronimo");
    grid.addTile(ServerType.GLASSFISH, "glassfish");
    grid.addTile(ServerType.JBOSS, "jboss");
    grid.addTile(ServerType.JETTY, "jetty");
    grid.addTile(ServerType.JRUN, "jrun");
    grid.addTile(ServerType.RESIN, "resin");
    grid.addTile(ServerType.TOMCAT, "tomcat");
    grid.addTile(ServerType.WEBLOGIC, "weblogic");
    grid.addTile(ServerType.WEBSPHERE, "websphere");
    grid.addTile(ServerType.WEBSPHERE_LIBERTY, "websphere_liberty");
    grid.addTile(ServerType.WILDFLY, "wildfly");
    // ServerTile builds a text tile for GENERIC instead of an icon, so this image id is never used
    // to load an image.
    grid.addTile(ServerType.GENERIC, "");
    panel.add(grid, new LayoutConstraints(0, 1, 1, 1, 1.0, 1.0, Anchor.NORTH, Fill.NONE, new Insets(0, 0, 0, 0)));
    // make all tiles square and as large as the largest one
    int max = 0;
    // The largest width or height of any tile wins; for example, preferred sizes 120x90 and
    // 100x130 give every tile 130x130.
    for (ServerTile tile : tiles) {
      Dimension p = tile.panel.getPreferredSize();
      max = Math.max(p.width, max);
      max = Math.max(p.height, max);
    }
    Dimension preferredSize = new Dimension(max, max);
    for (ServerTile tile : tiles) {
      tile.panel.setPreferredSize(preferredSize);
    }
  }

  public void selectServer(ServerType serverType) {
    if (serverType == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    for (ServerTile tile : tiles) {
      // Every tile is reset, so a tile still showing hover style also returns to normal.
      tile.panel.setBackground(tile.serverType == serverType ? LafTheme.TILE.selectedBackground : LafTheme.TILE.normalBackground);
      tile.panel.setBorder(tile.serverType == serverType ? LafTheme.TILE.selectedBorder : LafTheme.TILE.normalBorder);
    }
    selectedServer = serverType;
  }

  @Override
  public JComponent getComponent() {
    JPanel result = panel;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public boolean loadSelection(ServerSelection selection) {
    if (selection == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    ServerType type = selection.type;
    if (type != null) {
      selectServer(type);
    }
    // defaultFlag is false, so this page is never reported as skipped.
    return defaultFlag;
  }

  public String saveSelection(ServerSelection selection, boolean goAhead) {
    if (selection == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (selectedServer == null) {
      // This message becomes the page's validation error; the null returned below means the
      // selection was accepted and stored.
      return "Choose the server to profile";
    }
    selection.type = selectedServer;
    return null;
  }

  @Override
  public String validate(Object value, boolean goAhead) {
    if (value == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // A value that is not a ServerSelection fails here with a ClassCastException.
    return saveSelection((ServerSelection) value, goAhead);
  }

  @Override
  public boolean isSkipped(Object model) {
    if (model == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return loadSelection((ServerSelection) model);
  }
}
