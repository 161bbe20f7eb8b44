/*
 * Reports sockets closed by their finalizer rather than by an explicit call. collectRows passes
 * the "Socket" table and two class names, java.net.Socket and the NIO channel implementation, to
 * the shared collectFinalizers helper. populate groups the rows by address, class and open stack.
 * The title and id come from the constructor, and the help text from getDescription.
 */
package com.alvero.n.m.b.sockets;

import com.alvero.backtrace.Inspection;
import com.alvero.backtrace.InspectionView;
import com.alvero.backtrace.TreeNode;
import com.alvero.n.inspection_view.InspectionsPanel;
import com.alvero.snapshot.SnapshotDatabase;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public final class SocketsClosedInFinalizer extends Inspection {
    public SocketsClosedInFinalizer(SnapshotDatabase db, InspectionsPanel panel) {
        super("Socket connection closed in finalizer", "socket-connection-closed-in-finalizer", db, panel);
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
        return "Find socket connections which have been closed in their finalize() method.\n" +
                "Connected client sockets (java.net.Socket()) and sockets returned by ServerSocket.accept() are tracked.\n\n" +
                "Possible problems: incorrect code; resource leak.\n\n" +
                "Recommendation: analyze the code which creates the sockets\n" +
                "and ensure that close() is explicitly called in finally block.";
    }

    @Override
    protected void collectRows(@NotNull ArrayList<TreeNode> result) {
        // These names are plain strings rather than Class.getName results, so the compiler does
        // not catch a misspelling.
        collectFinalizers("Socket", result, "java.net.Socket", "sun.nio.ch.SocketChannelImpl");
    }
}
