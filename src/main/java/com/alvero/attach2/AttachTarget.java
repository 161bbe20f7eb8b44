/*
 * Describes a host and a port list to attach to, and turns them into reachable endpoints. getPorts
 * parses the port text once and caches the result. connect then builds the endpoints, either
 * straight to the host or through an SSH chain in which each hop forwards a local port to the
 * next. connect must run before getEndpoints. close shuts the chain and drops the endpoints. Only
 * host and ports are serialized; the transient fields are rebuilt at run time.
 */
package com.alvero.attach2;

import com.google.gson.annotations.SerializedName;
import com.alvero.j.sftp.ConnectionParams;
import com.alvero.j.sftp.SshConnection;
import com.alvero.j.sftp.SshException;
import com.alvero.util.Asserts;
import com.alvero.util.Hosts;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashSet;

public class AttachTarget implements Closeable {
    @SerializedName("host")
    private final String host;

    @SerializedName("ports")
    public final String ports;

    /**
     * Holds the cached result of getPorts. It is filled on first use.
     */
    private transient int[] resolvedPorts;

    private transient Endpoint[] endpoints;

    private transient ConnectionChain chain;

    public AttachTarget(@NotNull String host, @NotNull String ports) {
        this.host = host;
        this.ports = ports;
    }

    public void setChain(ConnectionChain chain) {
        this.chain = chain;
    }

    public ConnectionChain getChain() {
        return chain;
    }

    public synchronized void connect() throws SshException {
        ConnectionChain chain = this.chain;
        int[] portList = getPorts();
        // With no chain, or an empty one, no connection is opened. Ports "10001-10002" give
        // host:10001 and host:10002 directly.
        if (chain == null || chain.getNodes().isEmpty()) {
            this.endpoints = new Endpoint[portList.length];
            for (int i = 0; i < portList.length; i++)
                this.endpoints[i] = new Endpoint(this.host, portList[i]);
            return;
        }
        // Each node after the first is reached through a local port forwarded by the previous connection;
        // the last connection forwards the target ports
        ArrayList<ConnectionParams> nodes = chain.getNodes();
        ArrayList<Endpoint> endpoints_ = new ArrayList<>();
        try {
            // Holds the local port that the previous hop forwarded to the current node. It is not
            // read for the first node.
            int localAddr = 0;
            for (int i = 0; i < nodes.size(); i++) {
                ConnectionParams node = nodes.get(i);
                Endpoint hostPort = node.getHostPort();
                // The first node is reached at its own address. Every later node is reached
                // through localhost at the port the previous hop forwarded.
                Endpoint localEndpoint = i == 0
                        ? hostPort
                        : new Endpoint(Hosts.localHost(), localAddr);
                // Keeps the node's auth params but swaps in the address actually used to reach it.
                ConnectionParams localNode = new ConnectionParams(localEndpoint, node.getAuthParams());
                SshConnection connector = new SshConnection(localNode);
                connector.setConfig(node);
                // The last hop forwards every target port. The endpoints list each local forwarded
                // port in the same order as the port list.
                if (i == nodes.size() - 1) {
                    for (int port : portList) {
                        int fromPort = connector.addPortForwarding(host, port);
                        Endpoint result = new Endpoint(Hosts.localHost(), fromPort);
                        endpoints_.add(result);
                    }
                } else {
                    Endpoint to = nodes.get(i + 1).getHostPort();
                    localAddr = connector.addPortForwarding(to.host, to.getPort());
                }
                // Registering the connector lets ConnectionChain.close shut it later.
                chain.getConnectors().add(connector);
            }

        } catch (Throwable s) {
            // Closes the connections opened so far, then rethrows, so a failed connect leaves no
            // open tunnels.
            chain.close();
            throw s;
        }
        // Endpoints are published only after every hop has succeeded.
        this.endpoints = endpoints_.toArray(new Endpoint[0]);
    }

    @NotNull
    public synchronized Endpoint[] getEndpoints() {
        // Only valid after a successful connect and before close; otherwise Asserts.fail is
        // reached.
        if (this.endpoints == null)
            Asserts.fail();

        return this.endpoints;
    }

    @NotNull
    public String getHost() {
        return this.host;
    }

    @NotNull
    public int[] getPorts() {
        if (this.resolvedPorts == null) {
            int[] ports = parsePorts(this.ports);
            // Falls back to port 10001 when the text does not parse, for example "abc" or an empty
            // string.
            this.resolvedPorts = ports != null ? ports : new int[]{10001};
        }
        return this.resolvedPorts;
    }

    @Override
    public synchronized void close() {
        // The chain's nodes are kept, so connect can be called again after close.
        if (this.chain != null)
            this.chain.close();

        this.endpoints = null;
    }

    @Nullable
    public static int[] parsePorts(@NotNull String portsStr) {
        HashSet<Integer> set = new HashSet<>();
        String[] split = portsStr.split(",");
        for (String s : split) {
            String value = s.trim();
            if ((!value.isEmpty())) {
                // A leading or trailing dash, as in "-5" or "5-", makes the whole text invalid.
                if (value.startsWith("-") || value.endsWith("-"))
                    return null;
                String[] subParts = value.split("-");
                // More than one dash, as in "1-2-3", is rejected.
                if (subParts.length > 2)
                    return null;
                int first = Endpoint.parsePort(subParts[0].trim());
                // parsePort yields 0 for non-numbers and for values outside 1 to 65535.
                if (first == 0)
                    return null;
                if (subParts.length == 1) {
                    set.add(first);
                } else {
                    int second = Endpoint.parsePort(subParts[1].trim());
                    if (second == 0)
                        return null;
                    // Reversed ranges are accepted by swapping the ends.
                    int start = Math.min(first, second);
                    int end = Math.max(first, second);
                    for (int j = start; j <= end; j++)
                        set.add(j);
                }
            }
        }

        // Text made only of blanks and commas, such as " , ", has no ports and gives null.
        if (set.isEmpty())
            return null;

        return set.stream().mapToInt(Integer::intValue).toArray();
    }
}
