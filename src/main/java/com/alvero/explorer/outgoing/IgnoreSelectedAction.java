/*
 * Toolbar action that adds the table's selected reference to the explorer's ignored list, then
 * recomputes paths through the panel's refresh callback.
 */
package com.alvero.explorer.outgoing;

import com.alvero.actions.RecentSessionAction;
import com.alvero.heap.model.IndexPair;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;

final class IgnoreSelectedAction extends RecentSessionAction {
  final IgnoredRefsPanel owner;

  public IgnoreSelectedAction(IgnoredRefsPanel owner) {
    this.owner = owner;
    setNameAndMnemonic("_Ignore Selected Reference");
    setFocusable2(false);
  }

  public void performAction(ViewContext viewContext) {
    if (viewContext == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    IndexPair ref = getSelectedRef();

    // The same reference can be added twice; the filter then rejects it until both entries are
    // undone.
    owner.owner.ignoredRefs.add(ref);
    owner.onChange.run();
  }

  public void updateState(ViewContext viewContext) {
    if (viewContext == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    setEnabled(getSelectedRef() != null);
  }

  /**
   * Returns null when the selection is not an IndexPair or its target is -1, and updateState then
   * disables the action.
   */
  private IndexPair getSelectedRef() {
    Object selected = owner.owner.table.getSingleSelected();
    if (!(selected instanceof IndexPair)) {
      return null;
    }
    IndexPair ref = (IndexPair)selected;
    if (ref.getTarget() == -1) {
      return null;
    }
    return ref;
  }

  @Override
  public void performAction(UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    performAction((ViewContext)context);
  }

  /**
   * State is refreshed before each action, so enabling follows the current selection.
   */
  @Override
  public void beforeAction(UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    updateState((ViewContext)context);
  }
}
