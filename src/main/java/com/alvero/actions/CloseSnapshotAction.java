/*
 * Action that closes the snapshot shown on the current tab. Before it runs, it enables itself only
 * when the view context gives a record set from its tab. When it runs, it looks up that same
 * snapshot and passes it to the snapshot manager to close. The static closeSnapshot closes a given
 * snapshot without needing a context.
 */
package com.alvero.actions;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.SnapshotManager;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.util.Asserts;

public final class CloseSnapshotAction extends RecentSessionAction {
    @Override
    public void performAction(UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The UiContext is cast to ViewContext; a context of any other type fails here with
        // ClassCastException.
        closeCurrentSnapshot((ViewContext) context);
    }

    @Override
    public void beforeAction(UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        updateCloseEnabled((ViewContext) context);
    }

    public void closeCurrentSnapshot(ViewContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // This is the same lookup updateCloseEnabled uses, so the action closes the snapshot whose
        // presence enabled it.
        SnapshotDatabase snapshot = context.getRecordSetFromTab();
        if (snapshot == null) {
            Asserts.fail();
        }
        closeSnapshot(snapshot);
    }

    public static void closeSnapshot(SnapshotDatabase snapshot) {
        if (snapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        SnapshotManager.getInstance().close(snapshot);
    }

    public void updateCloseEnabled(ViewContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        setEnabled(context.getRecordSetFromTab() != null);
    }
}
