package com.alvero.attach2;

import com.google.gson.annotations.SerializedName;
import com.alvero.util.Assertions;
import com.alvero.util.StringUtils;
import org.jetbrains.annotations.NotNull;

import java.util.Objects;

/**
 * Host and port pair. Equality compares the port string as written, so "80" and "080" are
 * different endpoints.
 */
public final class Endpoint {
    /**
     * The port is kept as a string, so an endpoint may hold an invalid port;
     * in that case {@link Endpoint#getPort()} returns 0.
     */
    @SerializedName("host")
    public final String host;

    @SerializedName("port")
    public final String port;

    /**
     * -1 means not yet parsed; a cached 0 means the port string is invalid.
     */
    private transient int cachedPort = -1;

    /**
     * No-argument constructor used by Gson, which then sets the fields.
     */
    private Endpoint() {
        this.host = "";
        this.port = "";
    }

    public Endpoint(@NotNull String host, int port) {
        this(host, Integer.toString(port));
    }

    public Endpoint(@NotNull String host, @NotNull String port) {
        this.host = host;
        this.port = port;
    }

    /**
     * @return 0 if {@link #port} is not valid, otherwise the valid parsed port
     */
    public int getPort() {
        if (this.cachedPort == -1)
            this.cachedPort = parsePort(this.port);

        return this.cachedPort;
    }

    public static int parsePort(@NotNull String port) {
        int value = StringUtils.parseIntOrDefault(port, 0);
        // Anything that is not an integer in 1..65535, such as "0" or "70000", yields 0.
        return (value >= 1 && value <= 65535) ? value : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if ((o == null || getClass() != o.getClass()))
            return false;

        Endpoint endpoint = (Endpoint) o;
        return Objects.equals(this.host, endpoint.host) && Objects.equals(this.port, endpoint.port);
    }

    @Override
    public int hashCode() {
        return Assertions.combineHash(this.host.hashCode(), this.port.hashCode());
    }
}
