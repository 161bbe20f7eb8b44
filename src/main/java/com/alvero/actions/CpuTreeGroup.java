/*
 * Sidebar group for live CPU profiling whose adornment is a connection spinner bound to the
 * session's controller. A CpuStatusUpdater is created over the group content to drive the
 * spinner's tooltip and spinning state from the profiling status.
 */
package com.alvero.actions;

import com.alvero.api.ControllerImpl;
import com.alvero.ui.BusySpinner;
import com.alvero.ui.ConnectionSpinner;
import com.alvero.n.sidebar.Item;
import com.alvero.n.sidebar.ItemGroup;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

final class CpuTreeGroup extends ItemGroup {
  final SnapshotDatabase session;

  public CpuTreeGroup(final String title, final Item[] items, final SnapshotDatabase session) {
    super(title, items);
    this.session = session;
  }

  @Override
  public BusySpinner createAdornment(@NotNull final JComponent content) {
    final ControllerImpl controller = session.getController();
    // CpuView builds this group only when the session has a controller, so a null here is treated
    // as an assertion failure.
    if (controller == null) {
      Asserts.fail();
    }
    final ConnectionSpinner status = new ConnectionSpinner(controller);
    new CpuStatusUpdater(this, session, content, controller, status);

    return status;
  }
}
