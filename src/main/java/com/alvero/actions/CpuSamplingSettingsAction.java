/*
 * Opens a CpuSettingsDialog titled "CPU Sampling Settings"; the context is not used.
 */
package com.alvero.actions;

import com.alvero.ui.CpuSettingsDialog;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

public final class CpuSamplingSettingsAction extends ActionItem<UiContext> {

    @Override
    public void performAction(UiContext context) {
        new CpuSettingsDialog().prompt("CPU Sampling Settings");
    }
}
