/*
 * Handles the Clear button. It fetches the agent's top event table names, opens a dialog preset
 * with the table selected in the events list, and asks the controller to clear the tables the user
 * picks. Both agent calls run under the agent progress helper. An empty table list stops with a
 * cleanup error before any dialog opens.
 */
package com.alvero.n.calltree2;

import com.alvero.api.ControllerImpl;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.n.triggers.SnapshotCapturePanel;
import com.alvero.util.ArrayUtil;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.Log;
import com.alvero.util.ObjectRef;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

class ClearTablesAction implements ActionListener {
    final ControllerImpl controller;
    final SnapshotDatabase session;
    final EventsPanel owner;

    ClearTablesAction(EventsPanel owner, ControllerImpl controller, SnapshotDatabase session) {
        this.owner = owner;
        this.controller = controller;
        this.session = session;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The lambda cannot assign a local, so the fetched names come back through this holder and
        // are read with requireValue.
        final ObjectRef<String[]> ref = new ObjectRef<>();
        SnapshotCapturePanel.runWithAgentProgress(() -> ref.setValue(controller.getTopEventTableNames()));
        final String[] topNames = ref.requireValue();

        if (topNames.length == 0) {
            throw new CleanupException("There are no tables");
        }

        final EventTable table = owner.listPanel.getSelection();
        if (table == null) {
            Asserts.fail();
        }

        // The dialog preselects the root of the selected table. A root name missing from the agent
        // list is only logged, not rejected.
        final String topName = table.getRootTable().getName();
        if (!ArrayUtil.contains(topNames, topName)) {
            Log.info("warning: selected top table \"" + topName + "\" is missing in the top table list: "
                + Arrays.asList(topNames));
        }

        final ClearTablesDialog dialog = new ClearTablesDialog(
            topNames, new HashSet<>(session.topTableNames), topName);

        if (!dialog.prompt("Clear Tables").isOk()) {
            return;
        }

        final List<String> tables = dialog.getSelectedTables();
        // An empty choice skips the agent call entirely.
        if (tables.size() > 0) {
            SnapshotCapturePanel.runWithAgentProgress(() -> controller.clearEventTables(tables));
        }
    }
}
