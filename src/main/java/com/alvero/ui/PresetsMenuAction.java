/*
 * Action that builds a fresh group of two preset entries each time it runs. It shows the group as
 * a popup menu under the component it is bound to. Choosing an entry hands that entry's settings
 * text to the owning dialog's text area.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.actions.ContextPopupMenu;
import com.alvero.n.binding.UiContext;
import com.alvero.util.Asserts;

import javax.swing.JComponent;

class PresetsMenuAction extends ActionItem<UiContext> {
  final CpuTracingSettingsPanel owner;

  public PresetsMenuAction(CpuTracingSettingsPanel owner) {
    this.owner = owner;
    setName("Use Preconfigured Settings...");
  }

  @Override
  public void perform(UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    JComponent peer = getPeer();
    if (peer == null) {
      Asserts.fail();
    }
    // The group is rebuilt on every call, so no menu is kept between popups.
    ActionGroup group = new ActionGroup<>();
    // Both presets end with the same adaptive block; they differ only in which methods get
    // walltime entries: all methods, or the listed I/O and sleep methods.
    addPreset(
        group,
        "Measure wall time for all methods (default for tracing)",
        "walltime=*\n\nadaptive=true\nadaptive_min_method_invocation_count=20000\nadaptive_max_average_method_time_ns=1000\nadaptive_min_method_time_percent=0.1\n");
    addPreset(
        group,
        "Measure wall time for I/O methods, CPU time for others",
        "walltime=java.io.RandomAccessFile : readBytes(byte[], int, int)\nwalltime=java.io.RandomAccessFile : read()\nwalltime=java.io.RandomAccessFile : write(int)\nwalltime=java.io.RandomAccessFile : writeBytes(byte[], int, int)\nwalltime=java.net.SocketInputStream : socketRead0(java.io.FileDescriptor, byte[], int, int, int)\nwalltime=java.net.SocketOutputStream : socketWrite0(java.io.FileDescriptor, byte[], int, int)\nwalltime=java.lang.Thread : sleep(*)\n\nadaptive=true\nadaptive_min_method_invocation_count=20000\nadaptive_max_average_method_time_ns=1000\nadaptive_min_method_time_percent=0.1\n");
    // Coordinates 0 and the peer's height put the menu's top-left corner at the peer's bottom-left
    // edge.
    new ContextPopupMenu(group, peer).show(peer, 0, peer.getHeight());
  }

  private void addPreset(ActionGroup<UiContext> group, String name, String settings) {
    group.addAction(new PresetMenuItem(this, name, settings));
  }
}
