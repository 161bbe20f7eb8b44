/*
 * Selection action for one NamedItem. select records this selector as the owner's selection, makes
 * the item's hyperlink the collapsible pane's anchor, shows the item's card and moves focus into
 * it. actionPerformed is the hyperlink callback and calls select.
 */
package com.alvero.n.sidebar;

import com.alvero.ui.SwingUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

final class ItemSelector implements ActionListener {
  final NamedItem item;
  final SelectorPanel owner;

  public ItemSelector(final SelectorPanel owner, final NamedItem item) {
    if (item == null) {throw new IllegalArgumentException("Parameter 1 must not be null");}
    this.owner = owner;
    this.item = item;
  }

  public void select() {
    owner.selected = this;
    owner.collapsible.setContent(item.view);
    {
      final NamedItem namedItem = item;
      // Content is created at most once per item: the first selection builds it with createContent
      // and stores it under the item, and later selections reuse that card.
      JComponent content = owner.detailHolder.getComponent(namedItem);
      if (content == null) {
        content = item.createContent();
        owner.detailHolder.addCard2(namedItem, content);
      }
      owner.detailHolder.showInstantly(namedItem);
      final JComponent focus = SwingUtils.findFocusableComponent((Component) content);
      if (focus != null) {
        // Falls back to requestFocus when the window-level request is refused.
        if (!focus.requestFocusInWindow()) {
          focus.requestFocus();
        }
      }
    }
    owner.revalidate();
    owner.repaint();
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    select();
  }
}
