/*
 * Opens the FiltersPanel dialog titled "Filters", either from the action or through the static
 * showFiltersDialog.
 */
package com.alvero.actions;

import com.alvero.ui.FiltersPanel;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

public final class FiltersAction extends ActionItem<UiContext> {

  public void performAction(final UiContext context) {
    showFiltersDialog();
  }

  public static void showFiltersDialog() {
    new FiltersPanel().prompt("Filters");
  }

}
