/*
 * Repository-call failure that keeps the HttpRequest involved, readable through getResponse, so
 * handlers can inspect its status, body or URL.
 */
package com.alvero.youmonitor.repository2;

import com.alvero.util.CleanupException;
import com.alvero.util.http.HttpRequest;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ServiceException extends CleanupException {

    private final HttpRequest response;

    public ServiceException(@NotNull String message, @Nullable Throwable throwable, HttpRequest request) {
        super(message, throwable, null);
        response = request;
    }

    public HttpRequest getResponse() {
        return response;
    }
}
