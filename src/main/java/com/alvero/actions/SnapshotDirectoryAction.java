/*
 * Opens a SnapshotSettingsPanel titled "Snapshot Directory"; the context is not used.
 */
package com.alvero.actions;

import com.alvero.ui.SnapshotSettingsPanel;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

public final class SnapshotDirectoryAction extends ActionItem<UiContext> {

  public void performAction(final UiContext context) {
    new SnapshotSettingsPanel().prompt("Snapshot Directory");
  }

}
