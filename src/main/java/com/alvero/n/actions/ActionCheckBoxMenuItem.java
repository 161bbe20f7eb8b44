/*
 * Check box menu item driven by a CHECK-type ActionItem: the constructor binds the action,
 * configurePropertiesFromAction adds ActionUtils.configureButton to Swing's own setup, and a
 * CheckedPropertyListener replaces Swing's default action listener.
 */
package com.alvero.n.actions;

import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

final class ActionCheckBoxMenuItem extends JCheckBoxMenuItem {
  private final boolean mnemonicLocked;

  public ActionCheckBoxMenuItem(@NotNull ActionItem action, boolean mnemonicLocked) {
    if (action.getActionType() != ActionType.CHECK) Asserts.fail();
    this.mnemonicLocked = mnemonicLocked;

    // Must follow the mnemonicLocked assignment, because setAction configures the item from the
    // action and that path reads the flag.
    setAction(action);
  }

  @Override
  public void setMnemonic(int mnemonic) {
    // When locked, every mnemonic set on the item, including one coming from the action, is
    // ignored.
    if (!mnemonicLocked) {
      super.setMnemonic(mnemonic);
    }
  }

  @Override
  protected void configurePropertiesFromAction(Action action) {
    super.configurePropertiesFromAction(action);
    ActionUtils.configureButton(this, (ActionItem)action, mnemonicLocked);
  }

  @NotNull
  @Override
  protected PropertyChangeListener createActionPropertyChangeListener(Action action) {
    return new CheckedPropertyListener(this);
  }
}
