/*
 * Menu action labelled "_Close" that removes one fixed component from its owning TabsPanel when
 * performed. perform rejects a null context, casts it to ViewContext and delegates to
 * closeComponent, so any other UiContext type fails with ClassCastException.
 */
package com.alvero.ui;

import com.alvero.actions.RecentSessionAction;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;

import javax.swing.JComponent;

final class CloseListener extends RecentSessionAction {
  final TabsPanel owner;
  private final JComponent component;

  public CloseListener(TabsPanel owner, JComponent component) {
    // Only the component is checked here; a null owner is accepted and fails only when
    // closeComponent runs.
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.owner = owner;
    this.component = component;
    setNameAndMnemonic("_Close");
  }

  public void closeComponent(ViewContext ctx) {
    if (ctx == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    owner.removeTab(component);
  }

  @Override
  public void perform(UiContext ctx) {
    if (ctx == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    closeComponent((ViewContext) ctx);
  }
}
