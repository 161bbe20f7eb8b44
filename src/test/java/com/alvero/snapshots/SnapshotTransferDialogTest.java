/*
 * Builds SnapshotTransferDialog over two remote snapshot descriptions and reaches its list through
 * the centre of the dialog's BorderLayout. The test then checks that ok() publishes exactly the
 * selected rows in selectedSnapshots, while cancel() leaves that list empty even though a row was
 * selected.
 */
package com.alvero.snapshots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvero.runtime.TransferableSnapshotInfo;
import com.alvero.treetable.TreeTable;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Choosing remote snapshots to transfer: OK hands on the rows selected in the list, cancel hands
 * on none.
 */
class SnapshotTransferDialogTest {
  private final TransferableSnapshotInfo a = new TransferableSnapshotInfo("/remote/a.snapshot", 30, 1000L, "da");
  private final TransferableSnapshotInfo b = new TransferableSnapshotInfo("C:\\snaps\\b.snapshot", 70, 2000L, "db");

  @SuppressWarnings("unchecked")
  private static TreeTable<TransferableSnapshotInfo> listOf(SnapshotTransferDialog dialog) {
    // This depends on the dialog itself using BorderLayout with a RemoteSnapshotsPanel in the
    // centre, and it fails with a ClassCastException if that arrangement changes.
    RemoteSnapshotsPanel panel = (RemoteSnapshotsPanel) ((BorderLayout) dialog.getLayout()).getLayoutComponent(BorderLayout.CENTER);
    // The panel's component is cast to a TreeTable of TransferableSnapshotInfo, and that unchecked
    // cast is the reason for the suppression above.
    return (TreeTable<TransferableSnapshotInfo>) panel.getComponent();
  }

  @Test
  void okHandsOnTheSelectedRowsAndCancelNone() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      SnapshotTransferDialog dialog = new SnapshotTransferDialog(Arrays.asList(a, b));
      assertEquals(2, listOf(dialog).getRowCount());
      // Only b is selected, so a singleton list holding b is the expected result.
      listOf(dialog).selectValue(b);
      dialog.ok();
      assertEquals(Collections.singletonList(b), dialog.selectedSnapshots);

      SnapshotTransferDialog cancelled = new SnapshotTransferDialog(Arrays.asList(a, b));
      listOf(cancelled).selectValue(a);
      // Row a is selected before cancelling, so the empty result shows that cancel ignores the
      // selection.
      cancelled.cancel();
      assertTrue(cancelled.selectedSnapshots.isEmpty());
    });
  }
}
