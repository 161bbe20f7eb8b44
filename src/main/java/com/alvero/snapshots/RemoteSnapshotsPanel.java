/*
 * Lets the user pick remote snapshots to transfer. The constructor wraps the given infos in a
 * RemoteSnapshotTableModel and shows them in a multi-select RemoteSnapshotList under a label, laid
 * out with GridBagLayout. The list calls back into hideDialog, which confirms the enclosing
 * SnapshotTransferDialog. Callers then read the chosen rows from getSnapshots or all rows from
 * getAllSnapshots.
 */
package com.alvero.snapshots;

import com.alvero.runtime.TransferableSnapshotInfo;
import com.alvero.report.UsageStatistics;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.SwingUtil;
import com.alvero.export.ExportName;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.util.Asserts;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.annotation.Nonnull;
import javax.swing.JComponent;
import javax.swing.JPanel;

final class RemoteSnapshotsPanel extends JPanel {
  private final RemoteSnapshotTableModel model;
  private final TreeTable<TransferableSnapshotInfo> list;

  public RemoteSnapshotsPanel(@Nonnull List<? extends TransferableSnapshotInfo> snapshots) {
    super(new GridBagLayout());
    UsageStatistics.tagByOwnClass(this);

    model = new RemoteSnapshotTableModel(snapshots);
    list = new RemoteSnapshotList(this, model, null, "", ExportName.EMPTY);

    add(SwingUtil.label("Choose remote snapshots to transfer", list), new LayoutConstraints(0, 1, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 5, 0)));

    TableScrollPane pane = new TableScrollPane(list);
    Dimension d = pane.getPreferredSize();
    // Only the width is forced to 800 pixels; the height stays at the scroll pane's own preferred
    // value.
    d.width = 800;
    pane.setPreferredSize(d);
    add(pane, new LayoutConstraints(0, 2, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH));
  }

  final void hideDialog() {
    // The dialog is found by walking up from the list, so this works only once the panel sits
    // inside a SnapshotTransferDialog.
    SnapshotTransferDialog dialog = SwingUtil.getAncestor(SnapshotTransferDialog.class, list);
    if (dialog == null) {
      Asserts.fail();
    }
    dialog.ok();
  }

  public final JComponent getComponent() {
    return list;
  }

  @Nonnull
  public final List<? extends TransferableSnapshotInfo> getSnapshots() {
    return list.getSelectedValues();
  }

  public List<? extends TransferableSnapshotInfo> getAllSnapshots() {
    return model.snapshots;
  }
}
