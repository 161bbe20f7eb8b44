/*
 * Toolbar action bound to Escape that clears the shared timeline selection; it is enabled only
 * while a primary point or a time interval is selected.
 */
package com.alvero.deadlock;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.obfuscator.timeline.SelectionModel;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;

public class ClearSelectionAction extends ActionItem<UiContext> {
  private final SelectionModel selection;

  public ClearSelectionAction(@NotNull SelectionModel selection) {
    this.selection = selection;

    setName("Clear Selection");
    setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent. VK_ESCAPE, 0));
  }

  @Override
  public boolean isEnabled() {
    // Either kind of selection is enough to enable clearing; with neither there is nothing for
    // reset to drop.
    return selection.hasPrimary() || selection.hasInterval();
  }

  @Override
  public void performAction(@NotNull UiContext context) {
    selection.reset();
  }
}
