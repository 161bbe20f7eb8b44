/*
 * Hyperlink handler that, on click, runs the close hook, unregisters it from the owner's
 * controller, opens the session window and shows the referenced event. The hook runs before it is
 * removed, and a null link parameter is rejected.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.ItemRef;
import com.alvero.ui.HyperlinkHandler;
import com.alvero.n.triggers.SnapshotWindowOpener;

class CloseHookListener extends HyperlinkHandler {
  final java.lang.Runnable onClose;
  final ItemRef node;
  final AlarmNotifier owner;

  public CloseHookListener(AlarmNotifier monitor, java.lang.Runnable onClose, ItemRef targetNode) {
    this.owner = monitor;
    this.onClose = onClose;
    this.node = targetNode;
  }

  @Override
  public void onAction(String param) {
    if (param == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.onClose.run();
    this.owner.controller.removeOnCloseHook(this.onClose);
    SnapshotWindowOpener.openSessionWindow(this.owner.controller);
    EventNavigator.showEvent(this.node);
  }
}
