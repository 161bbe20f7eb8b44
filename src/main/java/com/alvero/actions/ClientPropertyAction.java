/*
 * Routes an action to a handler stored as a client property of the context's component under
 * OWNER_KEY.
 */
package com.alvero.actions;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.util.Asserts;

public final class ClientPropertyAction extends ActionItem<UiContext> {
  /**
   * The key is a private object identity, so no other client property can collide with it.
   */
  public static final Object OWNER_KEY = new Object();

  @Override
  public void performAction(UiContext context) {
    ClientPropertyHandler handler = getHandler(context);
    if (handler == null) Asserts.fail();
    handler.execute();
  }

  @Override
  public void beforeAction(UiContext context) {
    ClientPropertyHandler handler = getHandler(context);
    // The action is disabled when the component has no handler or its handler reports itself as
    // disabled.
    setEnabled(handler != null && handler.isEnabled());
  }

  private static ClientPropertyHandler getHandler(UiContext context) {
    // The cast fails if a non-handler value is stored under OWNER_KEY.
    return (ClientPropertyHandler) context.getComponent().getClientProperty(OWNER_KEY);
  }
}
