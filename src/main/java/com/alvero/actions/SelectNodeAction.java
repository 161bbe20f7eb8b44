/*
 * Asks MainFrameManager to confirm closing the context's AppFrame, and keeps the action enabled
 * only while the context has a frame.
 */
package com.alvero.actions;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.n.menu.AppFrame;
import com.alvero.n.menu.MainFrameManager;
import com.alvero.util.Asserts;

public final class SelectNodeAction extends ActionItem<UiContext> {

  public void performAction(final UiContext context) {
    final AppFrame appFrame = context.getAppFrame();
    // A null frame is reported through Asserts.fail; beforeAction keeps the action disabled in
    // that case.
    if (appFrame == null) {
      Asserts.fail();
    }
    MainFrameManager.getInstance().confirmClose(appFrame);
  }

  public void beforeAction(UiContext context) {
    setEnabled(context.getAppFrame() != null);
  }

}
