package com.alvero.youmonitor.n.builds;

import com.alvero.n.binding.UiContext;
import com.alvero.ui.IconCache;
import com.alvero.ui.ProgressDialog;
import com.alvero.youmonitor.actions.BasePanelAction;
import com.alvero.youmonitor.n.popup.DefaultPopup;

/**
 * Toolbar action that synchronizes the header's repository. It runs `syncRepository(true)` inside
 * a progress dialog, so failures are rethrown instead of being turned into a false return.
 */
class SyncAction extends BasePanelAction {
  final RepositoryHeader header;

  public SyncAction(final RepositoryHeader header) {
    this.header = header;
    setSmallIcon(IconCache.loadIcon("/toolbar-refresh-16.png"));
    setName("Synchronize repository");
  }

  @Override
  public void performAction(final UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // The context must be a `DefaultPopup`; any other type throws `ClassCastException`.
    final DefaultPopup popup = (DefaultPopup) context;
    synchronize(popup);
  }

  public void synchronize(final DefaultPopup popup) {
    if (popup == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    new ProgressDialog("Synchronizing...", 2, (p) -> header.view.syncRepository(true));
  }

}
