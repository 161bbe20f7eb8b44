/*
 * Adapts a com.alvero.http response to this package's HttpResponse interface. Both stream getters
 * begin the body with status 200 and differ only in content type: JSON for getOutputStream and
 * octet-stream for getBodyStream.
 */
package com.alvero.youmonitor.repository2;

import com.alvero.http.HttpStatus;
import com.alvero.util.http.ContentType;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.OutputStream;

final class HttpResponseOutput implements HttpResponse {

    private final com.alvero.http.HttpResponse response;

    public HttpResponseOutput(@NotNull com.alvero.http.HttpResponse response) {
        this.response = response;
    }

    @NotNull
    @Override
    public OutputStream getOutputStream() throws IOException {
        final OutputStream outputStream = response.beginBody(HttpStatus.OK, ContentType.APPLICATION_JSON);
        return outputStream;
    }

    @NotNull
    @Override
    public OutputStream getBodyStream() throws IOException {
        OutputStream outputStream = response.beginBody(HttpStatus.OK, ContentType.APPLICATION_OCTET_STREAM);
        return outputStream;
    }

    @Override
    public void setHeader(@NotNull String name, @NotNull String value) {
        // Joins name and value into a single "Name: value" header line, the form addHeader
        // receives.
        response.addHeader(name + ": " + value);
    }
}
