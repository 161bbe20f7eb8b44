/*
 * An AttachTarget built from a single port. Its getters check, through Asserts.fail, that exactly
 * one port or endpoint exists. getEndpoint needs connect to have run first.
 */
package com.alvero.attach2;

import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

public class SinglePortTarget extends AttachTarget {
    public SinglePortTarget(@NotNull String host, int port) {
        super(host, Integer.toString(port));
    }

    public int getPort() {
        int[] ports = getPorts();
        if (ports.length != 1)
            Asserts.fail();

        return ports[0];
    }

    public Endpoint getEndpoint() {
        Endpoint[] endpoints = getEndpoints();
        if (endpoints.length != 1)
            Asserts.fail();

        return endpoints[0];
    }
}
