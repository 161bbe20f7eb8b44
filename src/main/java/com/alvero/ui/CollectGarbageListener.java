/*
 * Action bound to one ProfilerPanel that calls CloseSessionAction.closeSession on it when
 * performed. perform rejects a null context, casts it to ViewContext and delegates to
 * collectGarbage, which uses the context only for its null check.
 */
package com.alvero.ui;

import com.alvero.actions.CloseSessionAction;
import com.alvero.actions.RecentSessionAction;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;

final class CollectGarbageListener extends RecentSessionAction {
  private final ProfilerPanel source;

  public CollectGarbageListener(ProfilerPanel source) {
    if (source == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.source = source;
    // The action class is set to CloseSessionAction, the same class whose static closeSession does
    // the work below.
    setActionClass(CloseSessionAction.class);
  }

  public void collectGarbage(ViewContext ctx) {
    if (ctx == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    CloseSessionAction.closeSession(source);
  }

  @Override
  public void perform(UiContext ctx) {
    if (ctx == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    collectGarbage((ViewContext) ctx);
  }
}
