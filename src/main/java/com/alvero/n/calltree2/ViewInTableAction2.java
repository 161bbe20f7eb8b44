/*
 * Action that shows the selected timeline event in the events table of the view's settings panel.
 * It is enabled only while an event is selected.
 */
package com.alvero.n.calltree2;

import com.alvero.actions.RecentSessionAction;
import com.alvero.ui.UndoManager;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import org.jetbrains.annotations.NotNull;

final class ViewInTableAction2 extends RecentSessionAction {
  final TimelinePanel view;

  public ViewInTableAction2(TimelinePanel view) {
    this.view = view;
    setNameAndMnemonic("View in Table");
  }

  public void openInTable(@NotNull ViewContext context) {
    // The UI state is saved first, before the selection is read and the table view changes.
    UndoManager.saveState(context);

    TimelineEvent selected = view.requireSelectedEvent();
    // Passes the TimelineEvent itself, together with the flag true, to showEventsByTable.
    view.settings.showEventsByTable(selected, true);
  }

  public void updateEnabled(@NotNull ViewContext context) {
    setEnabled(view.getSelectedEvent() != null);
  }

  @Override
  public void performAction(@NotNull UiContext context) {
    openInTable((ViewContext) context);
  }

  @Override
  public void beforeAction(@NotNull UiContext context) {
    updateEnabled((ViewContext) context);
  }
}
