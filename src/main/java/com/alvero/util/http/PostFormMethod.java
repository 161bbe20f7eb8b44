/*
 * Describes a form POST: FormBody sends the URL's query parameters in the body instead of the URL,
 * so the query string stays empty.
 */
package com.alvero.util.http;

import org.eclipse.jdt.annotation.NonNull;

final class PostFormMethod extends RequestMethod
{
    public PostFormMethod(HttpRequest request)
    {
        super( request );
    }

    @Override
    protected @NonNull String getMethod() { return "POST"; }
    
    @Override
    protected @NonNull String getQueryString() { return ""; }          //We use body for form data
    
    @Override
    protected @NonNull RequestBody getBody()
    {
        return new FormBody( this );
    }

}
