/*
 * Rebuilds its action list from scratch on every beforeAction call, so the list follows the
 * current view. The standard open action is always added. The alternate action is added only when
 * exactly two targets are found.
 */
package com.alvero.ide;

import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionUtils;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import org.jetbrains.annotations.NotNull;

/** Action group with the actions that open targets in the IDE. */
public class IdeActionGroup extends ActionGroup {
  public final void buildActions(@NotNull ViewContext viewCtx) {
    if (viewCtx == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Clearing first keeps repeated calls from stacking duplicate actions.
    clear();
    addAction(ActionUtils.createAction(OpenInIdeAction.class));

    // One target, or three and more, gives no alternate entry; two targets give a second entry
    // that opens the last one.
    if (OpenInIdeAction.findTargets(viewCtx).size() == 2) {
      addAction(ActionUtils.createAction(AlternateOpenInIdeAction.class));
    }
  }

  public void beforeAction(@NotNull UiContext uiCtx) {
    if (uiCtx == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // A UiContext that is not a ViewContext makes this cast throw ClassCastException.
    buildActions((ViewContext) uiCtx);
  }
}
