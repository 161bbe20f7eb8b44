/*
 * Server configuration for Jenkins, whose endpoints live under the server path plus
 * "/youmonitor/api".
 */
package com.alvero.youmonitor.repository;

import com.alvero.util.http.HttpUrl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JenkinsServer extends ServerConfig {
    public JenkinsServer(@NotNull HttpUrl uri, @Nullable BasicAuth basicAuth) {
        super(uri, basicAuth);
    }

    public JenkinsServer(@NotNull String url, @Nullable BasicAuth basicAuth) {
        super(url, basicAuth);
    }

    @Override
    protected @NotNull String buildUrl(@NotNull String relativeUrl) {
        // No separator is added, so path "/jenkins" and relative "/builds" give
        // "/jenkins/youmonitor/api/builds".
        return getUri().getPath() + "/youmonitor/api" + relativeUrl;
    }
}
