/*
 * Builds the panel for one server tile: a two-line text for GENERIC, or otherwise an icon loaded
 * from /jee-wizard/<imageId>.png above the display name and a version line. The panel starts in
 * normal tile colors and border and gets a TileMouseHandler for both mouse and motion events, so
 * hover, click and drag on it are reported to the owning chooser.
 */
package com.alvero.jeewizard;

import com.alvero.config.ServerType;
import com.alvero.ui.Anchor;
import com.alvero.ui.CellKind;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.IconCache;
import com.alvero.ui.RichLabel;
import com.alvero.ui.StyledColor;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.laf.LafTheme;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ServerTile {
  /**
   * Compared by identity with the chooser's selectedServer to decide which style the tile shows.
   */
  final ServerType serverType;
  final JPanel panel;
  final ServerChooserPanel owner;

  public ServerTile(ServerChooserPanel context, ServerType serverType, String imageId) {
    if (serverType == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (imageId == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    owner = context;
    this.serverType = serverType;
    FormBuilder fb = new FormBuilder(1);
    if (serverType == ServerType.GENERIC) {
      JLabel label = SwingUtil.label("Other Java\napplication");
      label.setFont(ServerChooserPanel.labelFont);
      fb.addFixed(label).insets(ServerChooserPanel.MEDIUM_GAP, ServerChooserPanel.LARGE_GAP, ServerChooserPanel.TILE_PADDING_X, ServerChooserPanel.LARGE_GAP).anchor(Anchor.CENTER);
    } else {
      ImageIcon icon = IconCache.loadIcon("/jee-wizard/" + imageId + ".png");
      fb.addFixed(new JLabel(icon)).insets(ServerChooserPanel.MEDIUM_GAP, ServerChooserPanel.LARGE_GAP, 0, ServerChooserPanel.LARGE_GAP).anchor(Anchor.CENTER);
      FormBuilder fbLabel = new FormBuilder(1);
      JLabel label = SwingUtil.label(SwingUtil.stripMnemonic(serverType.displayName));
      label.setFont(ServerChooserPanel.labelFont);
      fbLabel.addFixed(label).anchor(Anchor.CENTER);
      RichLabel versionLabel = new RichLabel(CellKind.RENDERER);
      versionLabel.setFont(ServerChooserPanel.detailFont);
      // The version text uses the detail color and the italic detail font.
      versionLabel.append("" + serverType.getNameWithVersion(true), StyledColor.DETAIL);
      fbLabel.addFixed(versionLabel).insets(0, 0, 0, 0).anchor(Anchor.CENTER);
      JPanel labelPanel = fbLabel.createPanel();
      // Transparent so that the tile background, which changes on hover and selection, shows
      // behind the name and version.
      labelPanel.setOpaque(false);
      fb.addFixed(labelPanel).insets(ServerChooserPanel.TILE_PADDING_Y, ServerChooserPanel.LARGE_GAP, ServerChooserPanel.TILE_PADDING_X, ServerChooserPanel.LARGE_GAP).anchor(Anchor.CENTER);
    }
    panel = fb.createPanel();
    panel.setBackground(LafTheme.TILE.normalBackground);
    panel.setBorder(LafTheme.TILE.normalBorder);
    TileMouseHandler clickHandler = new TileMouseHandler(owner, this);
    // Also registered as a motion listener, so a drag that starts on this tile selects it too.
    panel.addMouseListener(clickHandler);
    panel.addMouseMotionListener(clickHandler);
  }
}
