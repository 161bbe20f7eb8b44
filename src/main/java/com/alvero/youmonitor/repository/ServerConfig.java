/*
 * Base for remote server settings: the URL string and optional Basic credentials are persisted,
 * while the parsed HttpUrl is transient and parsed on demand. createRequest takes scheme, host and
 * port from that URL, lets each subclass build the path, and adds the Authorization header when
 * credentials exist.
 */
package com.alvero.youmonitor.repository;

import com.google.gson.annotations.SerializedName;
import com.alvero.util.http.HttpRequest;
import com.alvero.util.http.HttpUrl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ServerConfig {
    @SerializedName("basicAuth")
    protected final /*n*/ BasicAuth basicAuth;

    @SerializedName("url")
    private final String url;

    private transient HttpUrl uri;

    public ServerConfig(@NotNull String urlString, @Nullable BasicAuth basicAuth) {
        this.url = urlString;
        this.basicAuth = basicAuth;
        // Parsing here makes a malformed string fail at construction with BadUriException instead
        // of at the first request.
        getUri(); // verify
    }

    public ServerConfig(@NotNull HttpUrl uri, @Nullable BasicAuth basicAuth) {
        url = uri.toFullString();
        this.uri = uri;
        this.basicAuth = basicAuth;
    }

    /*
    Compute URL base on server uri path and give relative URL.
     */
    protected abstract @NotNull String buildUrl(@NotNull String relativeUrl);

    @NotNull
    public HttpRequest createRequest(@NotNull String relativeUrl) {
        HttpUrl uri = getUri();
        String completeUrl = buildUrl(relativeUrl);

        HttpUrl fullUri = new HttpUrl(uri.getScheme(), uri.getHost(), uri.getPort(), completeUrl);

        HttpRequest request = new HttpRequest(fullUri);
        if (basicAuth != null)
            basicAuth.applyTo(request);
        return request;
    }

    protected @NotNull HttpUrl getUri() {
        // Also null after Gson deserialization, since the field is transient.
        if (uri == null) {
            uri = HttpUrl.parse(url);
            if (uri == null)
                throw new BadUriException(url);
        }
        return uri;
    }

    @NotNull public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return url;
    }
}
