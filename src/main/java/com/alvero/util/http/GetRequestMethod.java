/*
 * Describes a GET: the URL's query parameters go in the query string, and the null body makes the
 * sender skip the output stream.
 */
package com.alvero.util.http;

import org.eclipse.jdt.annotation.NonNull;

final class GetRequestMethod extends RequestMethod
{
    public GetRequestMethod(HttpRequest request)
    {
        super( request );
    }

    @Override
    protected @NonNull String getMethod() { return "GET"; }
    
    @Override
    protected @NonNull String getQueryString() { return request.url.buildQuery(); }

    @Override
    protected RequestBody getBody()
    {
        return null;
    }
}
