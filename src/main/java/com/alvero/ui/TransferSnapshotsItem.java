package com.alvero.ui;

import java.util.HashSet;
import com.alvero.actions.OpenSnapshotAction;
import com.alvero.n.triggers.SnapshotCapturePanel;
import com.alvero.runtime.TransferableSnapshotInfo;
import com.alvero.snapshots.SnapshotEntry;
import com.alvero.snapshots.SnapshotManager;
import com.alvero.snapshots.SnapshotTransferDialog;
import com.alvero.util.Asserts;
import com.alvero.util.Dialogs;
import com.alvero.util.FileUtils2;

import java.awt.EventQueue;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

final class TransferSnapshotsItem extends ToolbarItemBase {
    final ActionsPanel owner;
    
    /**
     * Created on the first getComponent call and kept for later calls.
     */
    private TransferSnapshotsPanel transferPanel;
        
    public TransferSnapshotsItem(final ActionsPanel _owner) {
        owner = _owner;
        setSmallIconPath("/toolbar-transfer-remote-snapshots.png");
    }
    
    private TransferSnapshotsPanel getTransferPanel() {
        if (transferPanel == null) {
            transferPanel = new TransferSnapshotsPanel(this);
        }
        return transferPanel;
    }
    
    @Override
    public final void doAction() {
        owner.runAndRefresh(() -> {
            List<TransferableSnapshotInfo> allInfos = owner.controller.getTransferableSnapshots();
            
            EventQueue.invokeLater(() -> {
                // With nothing on the remote side, it reports this and stops before the local
                // scan.
                if (allInfos.size() == 0) {
                    Dialogs.showInfo("No snapshots to transfer");
                    return;
                }

                new ProgressDialog("Analyzing Local Snapshots...", 1, dialog -> {
                    dialog.setIndeterminate(true);
                    SnapshotManager mgr = SnapshotManager.getInstance();
                    // Rescans first, so snapshots added since the last scan count as already
                    // present.
                    mgr.scan();
                    HashSet<String> oldSnapshots = new HashSet<>();
                    for (SnapshotEntry e : mgr.getSnapshots()) {
                        oldSnapshots.add(e.digest);
                    }
                    List<TransferableSnapshotInfo> selectedInfos = new ArrayList<>();
                    for (TransferableSnapshotInfo info : allInfos) {
                        // Remote entries whose digest matches any local snapshot are dropped.
                        if (!oldSnapshots.contains(info.myDigest)) {
                            selectedInfos.add(info);
                        }
                    }

                    EventQueue.invokeLater(() -> {
                        if (selectedInfos.isEmpty()) {
                            Dialogs.showInfo("No snapshots to transfer");
                            return;
                        }

                        SnapshotTransferDialog d = new SnapshotTransferDialog(selectedInfos);
                        d.prompt("Transfer Snapshots");
                        List<TransferableSnapshotInfo> selectedSnapshots = d.selectedSnapshots;
                        // An empty choice ends the action with no transfer and no message.
                        if (selectedSnapshots.size() == 0) {
                            return;
                        }
                        new ProgressDialog("Transferring Snapshot(s)...", 1, pd -> {
                            // Total bytes, used to give each snapshot a share of the 0 to 100
                            // progress range in proportion to its size.
                            long sum = 0;
                            for (TransferableSnapshotInfo info : selectedSnapshots) {
                                sum += info.mySize;
                            }
                            File snapshotFile = null;
                            long offset = 0;
                            int n = selectedSnapshots.size();
                            for (int i = 0; i < n; ++i) {
                                TransferableSnapshotInfo transferableSnapshot = selectedSnapshots.get(i);
                                pd.setMessage("Snapshot " + (i + 1) + " of " + n + ": " + transferableSnapshot.myFilePath);
                                // Example: sizes 30 and 70 give a sum of 100, so the first step
                                // spans 0 to 30 and the second 30 to 100.
                                pd.setRange((int) (100 * offset / sum), (int) (100 * (offset + transferableSnapshot.mySize) / sum));
                                try {
                                    // Only the file from the last transfer is kept, and it is used
                                    // only when a single snapshot was chosen.
                                    snapshotFile = SnapshotCapturePanel.transferSnapshot(owner.controller, transferableSnapshot.myFilePath, false); 
                                } finally {
                                    // endStep runs even if the transfer throws, so every started
                                    // step is ended.
                                    pd.endStep();
                                }
                                offset += transferableSnapshot.mySize;
                            }
                            final File resultFile = snapshotFile;
                            
                            EventQueue.invokeLater(() -> {
                                // For one snapshot it offers to open the saved file; for several
                                // it reports the count and where to find them.
                                if (selectedSnapshots.size() == 1) {
                                    if (resultFile == null) {
                                        Asserts.fail();
                                    }
                                    String message = "Snapshot was saved to " + FileUtils2.canonicalPath(resultFile) + ".\nDo you want to open it?";
                                    // Choice index 0 is Open, which is also the default button.
                                    if (Dialogs.showChoiceDialogDefaultIcon(message, "Example Analyzer 2019.1-b117", new String[] {"Open", "Don't Open"}, 0) == 0) { 
                                        OpenSnapshotAction.openSnapshot(resultFile);
                                    }
                                } else {
                                    Dialogs.showInfo(selectedSnapshots.size() + " snapshots were transferred.\n\nTo access them, use \"File | Open Snapshot...\"");                                
                                }
                            });
                        });
                    });
                });
            });
        });
    }
    
    @Override
    public void onBeforeAction() {
        // Disabled whenever the controller is not connected.
        setEnabled(owner.controller.isConnected());
    }

    @Override
    public JComponent getComponent() {
        TransferSnapshotsPanel t = getTransferPanel();
        // updateUI refreshes the cached panel's look before it is shown again.
        t.updateUI();
        return t;
    }
}
