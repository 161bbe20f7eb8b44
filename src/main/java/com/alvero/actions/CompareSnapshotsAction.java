/*
 * Popup action group that is rebuilt just before it is shown. It offers one SnapshotComparison
 * entry for each other open snapshot, using the current tab's snapshot as the base. With no base
 * snapshot, or no second open snapshot, it shows a single disabled hint entry instead. The static
 * registry property is where a comparison view stores its merged snapshot against its panel.
 */
package com.alvero.actions;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.SnapshotManager;
import com.alvero.ui.ClientProperty;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;

public class CompareSnapshotsAction extends ActionGroup {
    public static final ClientProperty<SnapshotDatabase> registry = new ClientProperty<>();

    private static final String noMethodsMessage =
            "There are no methods, matching the specified pattern, that consumed more than 1 ms of CPU time";

    public CompareSnapshotsAction() {
        setPopup(true);
    }

    public final void populate(ViewContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The entries are cleared and rebuilt on every call, so they follow the snapshots that are
        // open at that moment.
        clear();
        SnapshotDatabase snapshot1 = getBaseSnapshot(context);
        if (snapshot1 == null) {
            addAction(new DisabledAction("<Open and select snapshot to compare>"));
            return;
        }
        SnapshotDatabase[] openSnapshots = SnapshotManager.getInstance().getOpenSnapshots();
        // A length of 1 means the base is the only open snapshot, so there is nothing to compare
        // with.
        if (openSnapshots.length == 1) {
            addAction(new DisabledAction("<Snapshot to compare with should be opened>"));
            return;
        }
        for (SnapshotDatabase snapshot2 : openSnapshots) {
            // The comparison is by identity, so only the exact base object is left out of the
            // list.
            if (snapshot2 != snapshot1) {
                addAction(new SnapshotComparison(this, snapshot1, snapshot2));
            }
        }
    }

    protected SnapshotDatabase getBaseSnapshot(ViewContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return context.getRecordSetFromTab();
    }

    @Override
    public void beforeAction(UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        populate((ViewContext) context);
    }
}
