/*
 * Opens a CpuTracingSettingsPanel titled "CPU Tracing Settings"; the context is not used.
 */
package com.alvero.actions;

import com.alvero.ui.CpuTracingSettingsPanel;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

public final class CpuTracingSettingsAction extends ActionItem<UiContext> {

  public void performAction(final UiContext context) {
    new CpuTracingSettingsPanel().prompt("CPU Tracing Settings");
  }

}
