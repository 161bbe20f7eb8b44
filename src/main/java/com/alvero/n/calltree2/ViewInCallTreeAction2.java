/*
 * Action that opens the call tree at the selected timeline event. The menu item is enabled only
 * while the view has a selected event.
 */
package com.alvero.n.calltree2;

import com.alvero.actions.RecentSessionAction;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import org.jetbrains.annotations.NotNull;

final class ViewInCallTreeAction2 extends RecentSessionAction {
  final TimelinePanel view;

  public ViewInCallTreeAction2(TimelinePanel view) {
    this.view = view;
    setNameAndMnemonic("View in Call Tree");
  }

  public void openInCallTree(@NotNull ViewContext context) {
    // updateEnabled disables the action without a selection, so the require-style lookup is
    // expected to find one here.
    TimelineEvent selected = view.requireSelectedEvent();
    // Both the container table and the event's slot are passed, so the call tree opens at that
    // particular event.
    view.settings.showCallTree(selected.container, selected.slot);
  }

  public void updateEnabled(@NotNull ViewContext context) {
    setEnabled(view.getSelectedEvent() != null);
  }

  @Override
  public void performAction(@NotNull UiContext context) {
    openInCallTree((ViewContext) context);
  }

  @Override
  public void beforeAction(@NotNull UiContext context) {
    updateEnabled((ViewContext) context);
  }
}
