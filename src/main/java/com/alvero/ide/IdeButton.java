/*
 * Builds one clickable tile for an IDE kind: a centered icon above a two-line label with the
 * product name and version, drawn in the normal tile colors. The tile panel is exposed as button
 * so the owning selection panel can lay it out. A shared mouse listener changes the tile's look on
 * hover and reports clicks and drags back to that owner as a selection.
 */
package com.alvero.ide;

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

class IdeButton {

  final JPanel button;
  final IdeSelectionPanel owner;
  final IdeKind ide;

  public IdeButton(final IdeSelectionPanel outer, final IdeKind ide) {
    if (ide == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    owner = outer;
    this.ide = ide;

    final FormBuilder content = new FormBuilder(1);

    // The icon resource path is built from the kind's idKey; for example, an idKey of "x" loads
    // "/ide-integration/x.png".
    final ImageIcon ideIcon = IconCache.loadIcon("/ide-integration/" + ide.idKey + ".png");
    content.addFixed(new JLabel(ideIcon)).setPadding(15, 15, 0, 15).setAnchor(Anchor.CENTER);

    final FormBuilder textPanel = new FormBuilder(1);
    JLabel title = SwingUtil.label(SwingUtil.stripMnemonic(ide.productName));
    title.setFont(IdeSelectionPanel.LABEL_FONT);
    textPanel.addFixed(title).setAnchor(Anchor.CENTER);
    final RichLabel version = new RichLabel(CellKind.RENDERER);
    version.setFont(IdeSelectionPanel.DETAIL_FONT);
    version.addText(ide.versionLabel + "", StyledColor.SECONDARY);
    textPanel.addFixed(version).setPadding(IdeSelectionPanel.ZERO_GAP, 0, 0, 0).setAnchor(Anchor.CENTER);

    final JPanel labels = textPanel.createPanel();
    // The text panel is transparent so the tile's background, which changes on hover and
    // selection, shows behind the labels.
    labels.setOpaque(false);

    content.addFixed(labels).setPadding(IdeSelectionPanel.FULL_GAP, 15, 15, 15).setAnchor(Anchor.CENTER);

    final JPanel i = content.createPanel();
    i.setBackground(LafTheme.TILE.normalBackground);
    i.setBorder(LafTheme.TILE.normalBorder);

    button = i;

    // One listener instance is registered for both event kinds because drag events arrive only
    // through the motion listener.
    final IdeButtonMouseListener m = new IdeButtonMouseListener(owner, this);
    button.addMouseListener(m);
    button.addMouseMotionListener(m);
  }
}
