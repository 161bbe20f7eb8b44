/*
 * Appears as Close, with a cross icon in the primary colour of the theme's cross button style.
 * Performing it ignores the context and runs the owner's listeners in list order.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.ui.laf.LafTheme;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The close button left of a ComponentPanel's component: a click runs the panel's listeners.
 */
final class PanelListener extends ActionItem<UiContext> {
  final ComponentPanel<?> owner;

  PanelListener(ComponentPanel<?> owner) {
    this.owner = owner;
    setName("Close");
    setSmallIcon(new CrossIcon(8, LafTheme.getCrossButtonStyle().getPrimary()));
  }

  @Override
  public void performAction(@NotNull UiContext context) {
    // A copy, so a listener may remove itself.
    for (Runnable listener : new ArrayList<>(owner.listeners)) {
      // An exception from one listener stops the remaining ones.
      listener.run();
    }
  }
}
