/*
 * Builds the clickable panel for one Ide, with its icon above its label. The icon is loaded from
 * /ide-integration/<id>.png. The tile starts in the normal theme style, and a TileMouseListener
 * drives its hover and selection styling.
 */
package com.alvero.youmonitor.instructions;

import com.alvero.ui.Anchor;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.IconCache;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.laf.LafTheme;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

class IdeTile {
  final Ide ide;
  final JPanel panel;
  final IdeChooser chooser;

  public IdeTile(IdeChooser chooser, Ide ide) {
    // Only ide is checked; chooser is stored as given and is used by the listener.
    if (ide == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.chooser = chooser;
    this.ide = ide;

    FormBuilder tile = new FormBuilder(1);
    ImageIcon icon = IconCache.loadIcon("/ide-integration/" + ide.id + ".png");
    tile.addFixed(new JLabel(icon)).setInsets(15, 15, 0, 15).setAnchor(Anchor.CENTER);
    FormBuilder label = new FormBuilder(1);
    JLabel l = SwingUtil.label(SwingUtil.stripMnemonic(ide.label));
    l.setFont(IdeChooser.labelFont);
    label.addFixed(l).setAnchor(Anchor.CENTER);
    JPanel labelPanel = label.createPanel();
    // The label panel is transparent so the tile's normal, hover or selected background shows
    // behind the text.
    labelPanel.setOpaque(false);
    tile.addFixed(labelPanel).setInsets(IdeChooser.tileMargin, 15, 15, 15).setAnchor(Anchor.CENTER);

    panel = tile.createPanel();
    panel.setBackground(LafTheme.TILE.normalBackground);
    panel.setBorder(LafTheme.TILE.normalBorder);

    // The same listener is registered for plain and motion events, so a drag selects the tile as
    // well as a click.
    TileMouseListener mouseListener = new TileMouseListener(chooser, this);
    panel.addMouseListener(mouseListener);
    panel.addMouseMotionListener(mouseListener);
  }
}
