/*
 * Button strip that ButtonPopup shows over the header: a Toolbar holding ConfigureColumnsAction
 * and SearchAction fills the panel through a single GridBagLayout cell.
 */
package com.alvero.treetable;

import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.Toolbar;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;

import java.awt.AWTEvent;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;

import javax.swing.JComponent;

final class HeaderButtonPanel extends JComponent {
  public final Toolbar toolbar;
  final ColumnHeader header;

  public HeaderButtonPanel(ColumnHeader header) {
    this.header = header;

    this.setLayout(new GridBagLayout());
    // Mouse events are enabled so the panel itself is a mouse target, even where the toolbar
    // leaves it uncovered.
    this.enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);

    ActionGroup actions = new ActionGroup(Arrays.asList(
      new ConfigureColumnsAction(header),
      new SearchAction(this, header)
    ));
    header.table.validateSource(actions);
    toolbar = new Toolbar(actions, 0);
    toolbar.setPadding(new Insets(2, 2, 2, 2));

    add(toolbar, new LayoutConstraints(0, 0, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH));
  }
}
