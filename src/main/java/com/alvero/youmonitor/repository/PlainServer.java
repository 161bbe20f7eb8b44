/*
 * Server configuration that appends the relative URL directly to the server path.
 */
package com.alvero.youmonitor.repository;

import com.alvero.util.http.HttpUrl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlainServer extends ServerConfig {
    /**
     * Built from a bare URL string, it carries no credentials, so its requests get no
     * Authorization header.
     */
    public PlainServer(@NotNull String urlString) {
        super(urlString, null);
    }

    public PlainServer(@NotNull HttpUrl uri, @Nullable BasicAuth basicAuth) {
        super(uri, basicAuth);
    }

    @Override
    protected @NotNull String buildUrl(@NotNull String relativeUrl) {
        return getUri().getPath() + relativeUrl;
    }
}
