/*
 * Grid of repository-type tiles. The constructor adds Jenkins, then TeamCity, then the shared
 * server only when StandaloneRepositoryService.SHARED_SERVER_ENABLED is set, then the local
 * repository. Each addServer call builds a ServerTile, records it in the chooser's entries and
 * places it on a four-column GridBagLayout.
 */
package com.alvero.youmonitor.remote.ui;

import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Anchor;
import com.alvero.youmonitor.repository2.StandaloneRepositoryService;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

class ServerTilePanel extends JPanel {
  int count;
  final RepositoryTypePage chooser;

  public ServerTilePanel(RepositoryTypePage chooser) {
    super(new GridBagLayout());
    this.chooser = chooser;
    addServer(RepositoryType.JENKINS);
    addServer(RepositoryType.TEAMCITY);
    if (StandaloneRepositoryService.SHARED_SERVER_ENABLED) {
      addServer(RepositoryType.ALVERO_SERVER);
    }
    addServer(RepositoryType.LOCAL_REPOSITORY);
  }

  // Tiles are laid out four per row
  public void addServer(RepositoryType server) {
    if (server == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Worked example: the fifth tile has count 4, so it goes to row 1, column 0. It gets a top
    // inset of labelWidth and a left inset of 0, so gaps appear only between tiles, never before
    // the first row or column.
    int row = count / 4;
    int col = count % 4;
    int top = row == 0 ? 0 : RepositoryTypePage.labelWidth;
    int left = col == 0 ? 0 : RepositoryTypePage.labelWidth;
    ServerTile tile = new ServerTile(this.chooser, server);
    this.chooser.entries.add(tile);
    this.add(tile.panel, new LayoutConstraints(col, row, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.NONE, new Insets(top, left, 0, 0)));
    count++;
  }
}
