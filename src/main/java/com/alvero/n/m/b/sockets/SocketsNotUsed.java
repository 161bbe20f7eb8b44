/*
 * Reports sockets that were opened but never read or written. Detection is done entirely by the
 * shared collectUnused helper, run on the "Socket" table. This class supplies the title, id and
 * help text, plus the address, class and open-stack groupings it shares with the other socket
 * inspections.
 */
package com.alvero.n.m.b.sockets;

import com.alvero.backtrace.Inspection;
import com.alvero.backtrace.InspectionView;
import com.alvero.backtrace.TreeNode;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.snapshot.SnapshotDatabase;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public final class SocketsNotUsed extends Inspection {
    public SocketsNotUsed(SnapshotDatabase db, InspectionsPanel panel) {
        super("Socket connection opened but not used", "socket-connection-not-used", db, panel);
    }

    @Override
    protected void populate(InspectionView view) {
        view.groupBy("Socket Address", "Address", new String[]{"Socket"});
        view.groupBy("Socket Class", "Class", new String[]{"Socket"});
        view.groupByClass("Socket Open Stack", new String[]{"Socket"});
    }

    @NotNull
    @Override
    protected String getDescription() {
        return "Find socket connections which have been opened but no read/write operations " +
                "have been performed.\n" +
                "Connected client sockets (java.net.Socket()) and sockets returned by ServerSocket.accept() are tracked.\n\n" +
                "Possible problems: incorrect code.\n\n" +
                "Recommendation: examine how the sockets are created and accessed.";
    }

    @Override
    protected void collectRows(@NotNull ArrayList<TreeNode> results) {
        // Same helper as the file version; only the table name differs.
        collectUnused("Socket", results);
    }
}
