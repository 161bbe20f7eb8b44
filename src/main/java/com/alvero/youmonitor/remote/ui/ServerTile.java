/*
 * Builds one tile for a repository type: the icon on top, then the type's label as centered lines,
 * painted with the theme's normal tile background and border. A ServerTileListener on the panel
 * swaps hover styling and reports clicks and drags to the chooser page, which also keeps the tile
 * in its entries.
 */
package com.alvero.youmonitor.remote.ui;

import com.alvero.ui.Anchor;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.laf.LafTheme;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ServerTile {
  final RepositoryType server;
  final JPanel panel;
  final RepositoryTypePage chooser;

  public ServerTile(RepositoryTypePage chooser, RepositoryType server) {
    if (server == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.chooser = chooser;
    this.server = server;
    FormBuilder form = new FormBuilder(1);
    Icon icon = server.icon;
    form.addFixed(new JLabel(icon)).withInsets(15, 15, 0, 15).withAnchor(Anchor.CENTER);
    FormBuilder textForm = new FormBuilder(1);
    // Each newline-separated part becomes its own centered label. For example, a label
    // "Local\nrepository" gives two stacked lines.
    String[] lines = server.label.split("\n");
    for (String line : lines) {
      JLabel label = SwingUtil.label(line);
      label.setFont(RepositoryTypePage.font);
      textForm.addFixed(label).withAnchor(Anchor.CENTER);
    }
    JPanel textPanel = textForm.createPanel();
    // Transparent so the tile's own background, which the listener changes on hover, shows through
    // behind the text.
    textPanel.setOpaque(false);
    // The top inset uses the page's shared unit gap between icon and text, while the other sides
    // use the same 15-pixel margin as the icon.
    form.addFixed(textPanel).withInsets(RepositoryTypePage.unitGap, 15, 15, 15).withAnchor(Anchor.CENTER);
    panel = form.createPanel();
    panel.setBackground(LafTheme.tileStyle.normalBackground);
    panel.setBorder(LafTheme.tileStyle.normalBorder);
    ServerTileListener listener = new ServerTileListener(this.chooser, this);
    panel.addMouseListener(listener);
    panel.addMouseMotionListener(listener);
  }
}
