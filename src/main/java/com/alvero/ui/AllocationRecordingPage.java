/*
 * Sidebar item whose content is a ready-made memory collection panel and whose adornment is a
 * spinner that turns while object allocation recording is active. createAdornment takes the
 * controller from the profiler, wraps it in a ConnectionSpinner with a tooltip, and creates an
 * AllocationRecordingUpdater that keeps the spinner in step with the controller's cached status.
 */
package com.alvero.ui;

import com.alvero.api.ControllerImpl;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.deadlock.MemoryCollectionPanel;
import com.alvero.n.sidebar.NamedItem;
import com.alvero.n.tooltip.TooltipManager;
import com.alvero.util.Asserts;

import javax.swing.JComponent;

class AllocationRecordingPage extends NamedItem {
  final MemoryCollectionPanel view2;
  final SnapshotDatabase profiler;
  final HeapObjectsPanel outer;

  public AllocationRecordingPage(
      HeapObjectsPanel outer,
      String name,
      MemoryCollectionPanel view,
      SnapshotDatabase profiler) {
    super(name);
    this.outer = outer;
    this.view2 = view;
    this.profiler = profiler;
  }

  @Override
  public JComponent createContent() {
    // The same panel instance is handed out on every call rather than a new one being built; a
    // null panel raises IllegalStateException.
    MemoryCollectionPanel view = this.view2;
    if (view == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return view;
    }
  }

  @Override
  public BusySpinner createAdornment(JComponent component) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      ControllerImpl controller = this.profiler.getController();
      if (controller == null) {
        Asserts.fail();
      }

      ConnectionSpinner spinner = new ConnectionSpinner(controller);
      TooltipManager.getInstance()
          .setTooltipText(spinner, "Object allocation recording is running");
      // The updater is not kept in a field; it receives the profiler as its RecordSource together
      // with the adorned component.
      new AllocationRecordingUpdater(this, this.profiler, component, spinner, controller);
      return spinner;
    }
  }
}
