/*
 * Callback that runs with the open connection after the response status and headers are stored and
 * before disconnect.
 */
package com.alvero.util.http;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.eclipse.jdt.annotation.NonNull;

public interface ResponseHandler
{
    void invoke(@NonNull HttpURLConnection connection) throws IOException;
}
