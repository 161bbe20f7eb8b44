/*
 * Menu action that replaces the text field's selection with a snapshot-name macro, or inserts it
 * at the caret when nothing is selected. createMacroMenu builds one action per entry of
 * Agent.SNAPSHOT_NAME_MACROS, in that order.
 */
package com.alvero.ui;

import com.alvero.runtime.Agent;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

import javax.swing.JTextField;

public final class InsertMacroAction extends ActionItem<UiContext> {
  /**
   * Private, so instances come only from createMacroMenu; each menu label is "Insert Macro "
   * followed by the macro text.
   */
  private InsertMacroAction(
    final JTextField textField,
    final String macro
  ) {
    setName("Insert Macro " + macro);
    this.textField = textField;
    this.macro = macro;
  }

  public void performAction(final UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    textField.replaceSelection(macro);
  }

  public static ActionGroup createMacroMenu(final JTextField textField, final boolean useSessionMacro) {
    ActionGroup result = new ActionGroup<UiContext>();
    for (String macro : Agent.SNAPSHOT_NAME_MACROS) {
      result.addAction(new InsertMacroAction(textField, macro));
    }
    // The session macro, when requested, always comes after all agent macros.
    if (useSessionMacro) {
      result.addAction(new InsertMacroAction(textField, "{sessionname}"));
    }
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  private final JTextField textField;
  private final String macro;
}
