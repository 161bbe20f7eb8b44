/*
 * Describes a JSON POST: the given string becomes the body, while the URL's query parameters stay
 * in the query string.
 */
package com.alvero.util.http;

import org.eclipse.jdt.annotation.NonNull;

final class PostJsonMethod extends RequestMethod
{
    /**
     * Read by JsonBody when the body bytes are produced during sending.
     */
    final String data;

    public PostJsonMethod(HttpRequest request, @NonNull String data )
    {
        super( request );
        
        this.data = data;
    }


    @Override
    protected @NonNull String getMethod() { return "POST"; }
    
    @Override
    protected @NonNull String getQueryString() { return request.url.buildQuery(); }

    @Override
    protected @NonNull RequestBody getBody()
    {
        return new JsonBody( this ); 
    }

}
