/*
 * Server configuration for TeamCity, whose endpoints sit under "/app/youmonitor" behind an auth
 * prefix.
 */
package com.alvero.youmonitor.repository;

import com.alvero.util.http.HttpUrl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TeamCityServer extends ServerConfig {
    private static final String BASE_PATH = "/app/youmonitor";

    public TeamCityServer(@NotNull HttpUrl uri, @Nullable BasicAuth basicAuth) {
        super(uri, basicAuth);
    }

    public TeamCityServer(@NotNull String path, @Nullable BasicAuth basicAuth) {
        super(path, basicAuth);
    }

    @Override
    protected @NotNull String buildUrl(@NotNull String relativeUrl) {
        String basePath = getUri().getPath();

        // Without credentials the guest prefix is used, with them the HTTP-auth prefix, so path
        // "/tc" and relative "/x" with credentials give "/tc/httpAuth/app/youmonitor/x".
        if (basicAuth == null) {
            return basePath + "/guestAuth" + BASE_PATH + relativeUrl;
        }
        else {
            return basePath + "/httpAuth" + BASE_PATH + relativeUrl;
        }
    }
}
