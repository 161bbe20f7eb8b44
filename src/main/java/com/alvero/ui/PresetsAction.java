/*
 * Action shown in CpuSettingsDialog. When performed, it builds a fresh popup of preset entries and
 * opens it under its own peer component. Each preset pairs a menu label with a settings text in
 * the same line format that the dialog edits. Choosing an entry lets PresetItem write that text
 * into the dialog's settings area.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.actions.ContextPopupMenu;
import com.alvero.n.binding.UiContext;
import com.alvero.util.Asserts;

import javax.swing.JComponent;

class PresetsAction extends ActionItem<UiContext> {
  final CpuSettingsDialog dialog;

  public PresetsAction(CpuSettingsDialog cpuSettingsDialog) {
    this.dialog = cpuSettingsDialog;
    this.setName("Use Preconfigured Settings...");
  }

  @Override
  public void performAction(UiContext uiContext) {
    if (uiContext == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The peer is the component this action is bound to; it anchors the popup.
    JComponent jComponent = this.getPeer();
    if (jComponent == null) {
      Asserts.fail();
    }
    ActionGroup<UiContext> actionGroup = new ActionGroup<UiContext>();
    // Each "walltime=" line names a class and a method signature, and a blank line separates these
    // lines from sampling_period_ms.
    this.addPreset(actionGroup, "Measure wall time for I/O methods, CPU time for others (default for sampling)", "walltime=java.io.RandomAccessFile : readBytes(byte[], int, int)\nwalltime=java.io.RandomAccessFile : read()\nwalltime=java.io.RandomAccessFile : write(int)\nwalltime=java.io.RandomAccessFile : writeBytes(byte[], int, int)\nwalltime=java.net.SocketInputStream : socketRead0(java.io.FileDescriptor, byte[], int, int, int)\nwalltime=java.net.SocketOutputStream : socketWrite0(java.io.FileDescriptor, byte[], int, int)\nwalltime=java.lang.Thread : sleep(*)\n\nsampling_period_ms=20\n");
    this.addPreset(actionGroup, "Measure wall time for all methods", "walltime=*\n\nsampling_period_ms=20\n");
    // Showing at y equal to the peer's height places the popup flush under its bottom edge.
    new ContextPopupMenu(actionGroup, jComponent).show(jComponent, 0, jComponent.getHeight());
  }

  private void addPreset(ActionGroup<UiContext> actionGroup, String string, String string2) {
    actionGroup.addAction(new PresetItem(this, string, string2));
  }
}
