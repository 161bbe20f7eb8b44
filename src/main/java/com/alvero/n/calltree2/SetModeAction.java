/*
 * Action that sets one fixed activity mode on every probe the dialog's getProbeItems returns and
 * then repaints the probe table. beforeAction enables it only when that list is non-empty. The
 * caption supplies both the name and the mnemonic.
 */
package com.alvero.n.calltree2;

import com.alvero.api.ProbeActivityMode;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

final class SetModeAction extends ActionItem<UiContext> {
  private final ProbeActivityMode mode;
  final ProbeDialog owner;

  public SetModeAction(ProbeDialog owner, final String caption, final ProbeActivityMode mode) {
    super();
    this.owner = owner;
    if (mode == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    setNameAndMnemonic(caption);
    setFocusable2(false);
    this.mode = mode;
  }

  @Override
  public final void performAction(UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Writes through the dialog's mode store by name; rows hold no mode themselves, so the store
    // is the only place to change.
    for (ProbeRow row : owner.getProbeItems()) {
      owner.modes.setMode(row.name, mode);
    }
    // The rows read their mode live, so repainting is enough for the Mode column to show the new
    // values.
    owner.table.repaint();
  }

  @Override
  public final void beforeAction(final UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // With no probe items the action is disabled, so it cannot run on an empty list.
    boolean enabled = !owner.getProbeItems().isEmpty();
    setEnabled(enabled);
  }
}
