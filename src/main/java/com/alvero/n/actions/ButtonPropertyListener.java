/*
 * Keeps a toolbar button in step with its action: icon, enabled and pressed changes repaint it,
 * while name, marked name and accelerator changes rebuild its tooltip text.
 */
package com.alvero.n.actions;

import com.alvero.n.tooltip.TooltipManager;
import org.jetbrains.annotations.NotNull;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;

final class ButtonPropertyListener implements PropertyChangeListener {
  final ToolbarButton owner;

  ButtonPropertyListener(ToolbarButton owner) {
    this.owner = owner;
  }

  @Override
  public void propertyChange(@NotNull PropertyChangeEvent evt) {
    String propertyName = evt.getPropertyName();
    // "enabled" is the property name AbstractAction fires from setEnabled.
    if (AbstractAction.SMALL_ICON.equals(propertyName) ||
        "enabled".equals(propertyName) ||
        ActionItem.PRESSED_KEY.equals(propertyName)) {
      owner.repaint();
    } else if (AbstractAction.NAME.equals(propertyName) ||
               ActionItem.NAME_AND_MNEMONIC_KEY.equals(propertyName) ||
               AbstractAction.ACCELERATOR_KEY.equals(propertyName)
      ) {
      // Recomputed from the action, so the tooltip becomes null when the name is cleared.
      TooltipManager.getInstance().setTooltipText(owner, owner.getTooltipText());
    }
  }
}
