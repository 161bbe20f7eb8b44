/*
 * An immutable value describing a connection: a secure flag, a port, a timeout, a host and the
 * call type. equals and hashCode both use all five fields, so equal instances hash alike and can
 * serve as map keys or set members.
 */
package com.alvero.database;

import org.jetbrains.annotations.NotNull;

public final class ConnectionInfo {

    public final int port;

    public final int timeout;

    public final boolean secure;

    public final String host;

    public final CallType technology;

    public ConnectionInfo(final boolean secure, final int port, final int timeout, @NotNull final String host, @NotNull final CallType technology) {
        this.secure = secure;
        this.port = port;
        this.timeout = timeout;
        this.host = host;
        this.technology = technology;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // getClass is compared rather than using instanceof, which gives the same result here
        // because the class is final.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final ConnectionInfo that = (ConnectionInfo) o;
        if (secure != that.secure) {
            return false;
        } else if (port != that.port) {
            return false;
        } else if (timeout != that.timeout) {
            return false;
        } else if (!host.equals(that.host)) {
            return false;
        } else {
            // The result for the last field depends on how CallType defines equals.
            return technology.equals(that.technology);
        }
    }

    @Override
    public int hashCode() {
        // Each field is folded in with the multiplier 31. For example, secure true and port 80
        // give 31*1+80 = 111 before the timeout is added.
        int result = secure ? 1 : 0;
        result = 31 * result + port;
        result = 31 * result + timeout;
        result = 31 * result + host.hashCode();
        result = 31 * result + technology.hashCode();
        return result;
    }
}
