/*
 * Dialog base that starts with no buttons and lets subclasses install action groups through
 * protected wrappers. The set methods register prefix actions and must run before the add methods,
 * which install the main button row once; setDefaultActions installs OK and Cancel as that row.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

import java.util.Arrays;
import java.util.List;

public class ActionsDialog extends ActionDialog {

  public ActionsDialog() {
    super(DialogButtons.OTHER);
  }

  protected final void setActionsProtected(ActionGroup<?> group) {
    if (group == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      this.setPrefixActions(group);
    }
  }

  protected final void setActionList(List<? extends ActionItem> actions) {
    if (actions == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      this.setPrefixActions(new ActionGroup(actions));
    }
  }

  protected final void addActions(ActionGroup<?> group) {
    if (group == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      this.setActions(group);
    }
  }

  protected final void addActionList(List<? extends ActionItem> actions) {
    if (actions == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      this.setActions(new ActionGroup(actions));
    }
  }

  /**
   * Installs OK and Cancel as the main row, so any setActionsProtected or setActionList call must
   * come before it.
   */
  protected final void setDefaultActions() {
    this.addActions(new ActionGroup<>(Arrays.asList(this.getOkAction(), this.getCancelAction())));
  }
}
