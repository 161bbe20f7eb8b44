/*
 * Keeps the serialized SSH node list for a tunnel chain, plus the live connections that
 * AttachTarget.connect opens through those nodes. close shuts the connections and empties the
 * list, so the same chain can be connected again.
 */
package com.alvero.attach2;

import com.google.gson.annotations.SerializedName;
import com.alvero.j.sftp.ConnectionParams;
import com.alvero.j.sftp.SshConnection;
import org.jetbrains.annotations.NotNull;

import java.io.Closeable;
import java.util.ArrayList;

public class ConnectionChain implements Closeable {
    /**
     * Transient, so Gson never writes live connections; the list fills only while connecting.
     */
    private final transient ArrayList<SshConnection> connectors;

    @SerializedName("nodes")
    private final ArrayList<ConnectionParams> nodes;

    public ConnectionChain() {
        this.connectors = new ArrayList<>();
        this.nodes = new ArrayList<>();
    }

    @NotNull
    public ArrayList<SshConnection> getConnectors() {
        return this.connectors;
    }

    @NotNull
    public ArrayList<ConnectionParams> getNodes() {
        return this.nodes;
    }

    public synchronized void addNode(@NotNull ConnectionParams node) {
        this.nodes.add(node);
    }

    // Connections are closed in reverse order, since each one tunnels through the previous one
    @Override
    public synchronized void close() {
        int i = this.connectors.size() - 1;
        while (i >= 0) {
            SshConnection connection = this.connectors.get(i);
            connection.close();
            i--;
        }
        // Clearing makes a second close a no-op and lets a later connect start from an empty list.
        this.connectors.clear();
    }
}
