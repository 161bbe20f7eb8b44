package com.alvero.youmonitor.repository2;

import org.jetbrains.annotations.NotNull;

/**
 * Presents a com.alvero.http request as this package's HttpRequest, reading path and body
 * straight from the wrapped request.
 */
final class EndpointInfoProvider implements com.alvero.youmonitor.repository2.HttpRequest {

    private final com.alvero.http.HttpRequest source;

    @SuppressWarnings("AssignmentOrReturnOfFieldWithMutableType")
    public EndpointInfoProvider(@NotNull com.alvero.http.HttpRequest source) {
        this.source = source;
    }

    @NotNull
    @Override
    public String getPath() {
        String path = source.getPath();
        return path;
    }

    @Override
    public String getBody() {
        return source.body;
    }
}
