/*
 * Listener on the tracing checkbox. When tracing is unchecked while the combo shows CPU tracing,
 * it moves the combo to None without a warning, and the combo's own listener then finds no
 * conflict.
 */
package com.alvero.clr;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TracingDisableListener implements ActionListener {
  final StartupOptionsPanel2 panel;

  TracingDisableListener(StartupOptionsPanel2 panel) {
    this.panel = panel;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (!this.panel.cpuTracingBox.isSelected() && this.panel.startupModeCombo.getSelectedItem() == "CPU tracing") {
      this.panel.startupModeCombo.setSelectedItem("None (can be started later)");
    }

  }
}
