/*
 * Builds a two-row form: a label spanning both columns above a stretching name field, with a
 * button beside the field that opens the same macro menu as the field's context menu. Callers read
 * the result through getEnteredName, which turns blank input into null.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionGroup;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Optional snapshot file name on the capture panels, with the name macros in a popup.
 */
final class SnapshotNamePanel extends JPanel {
  final ActionsPanel owner;
  private final JTextField nameField = SwingUtils.createDefaultTextField();

  SnapshotNamePanel(ActionsPanel owner) {
    super(new GridBagLayout());
    setOpaque(false);
    this.owner = owner;
    // One action group backs both the context menu and the button, and it is built for nameField.
    ActionGroup macros = InsertMacroAction.createMacroMenu(nameField, false);
    PopupMenus.setPopupMenu(nameField, macros);
    add(SwingUtil.label("Snapshot _name (empty for default):", nameField),
        new LayoutConstraints(0, 0, 2, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));
    add(nameField, new LayoutConstraints(0, 1, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL, new Insets(0, 0, 0, 5)));
    add(SwingUtils.createPopupButton("Insert macro...", macros),
        new LayoutConstraints(1, 1, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 0, 0)));
  }

  /**
   * The name typed, or null to let the agent choose the default name.
   */
  String getEnteredName() {
    // Trimming first means input of only spaces, e.g. "  ", counts as empty and yields null.
    String name = nameField.getText().trim();
    return name.isEmpty() ? null : name;
  }
}
