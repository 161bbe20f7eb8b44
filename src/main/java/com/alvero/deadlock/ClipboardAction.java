/*
 * Menu action that copies a deadlock report form to the clipboard through SwingUtils.copyValue;
 * DeadlockPanel attaches it as the report's popup-menu entry, next to a toolbar button that does
 * the same copy.
 */
package com.alvero.deadlock;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.ui.FormPanel2;
import com.alvero.ui.SwingUtils;

class ClipboardAction extends ActionItem<UiContext> {

  final FormPanel2 report;
  final DeadlockPanel panel;

  public ClipboardAction(DeadlockPanel panel, FormPanel2 report) {
    this.panel = panel;
    this.report = report;
    setNameAndMnemonic("Copy to Clipboard");
  }

  @Override
  public void performAction(UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    SwingUtils.copyValue(report);
  }

}
