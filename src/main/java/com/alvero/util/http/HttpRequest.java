/*
 * Holds a request's URL, headers and redirect setting, and, after execution, the response status,
 * length, content type, headers and body. A verb method (get, post or postJson) must be called
 * first to choose a RequestMethod. execute() then delegates to it, and it resets the response
 * fields, sends the request, fills the fields from the connection and runs the response handler.
 * The default handler reads textual bodies into body.
 */
package com.alvero.util.http;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;

public final class HttpRequest 
{
    /**
     * Package-visible so that the method and body classes can read the query parameters directly.
     */
    HttpUrl url;
    private RequestMethod method;
    final HashMap<String,String> headers = new HashMap<String, String>();
    boolean followRedirects = true;
    
    /**
     * -1 and the empty strings mean no response yet; reset() restores them before every send.
     */
    private int statusCode = -1;
    private int contentLength = -1;
    private String contentType = "";
    Map<String,List<String>> responseHeaders = Collections.emptyMap();
    private String body = "";
    
    /**
     * Runs after the status and headers are stored, so replacing it changes how the body is read,
     * or whether it is read at all.
     */
    ResponseHandler responseHandler;
    
    public HttpRequest(@NonNull HttpUrl url)
    {
        this.url = url;

        reset();
        
        // default
        responseHandler = new ResponseBodyReader(this);
    }
    
    final void reset()
    {
        setStatusCode( -1 );
        setContentLength( -1 );
        setContentType( "" );
        clearResponseHeaders();
        setBody( "" );
    }
    
    
    public final @NonNull HttpUrl getUrl()
    {
        return url;
    }
    
    public void setUrl(@NonNull HttpUrl url)
    {
        this.url = url;
    }

    
    public final String getHeader(@NonNull String name) { return headers.get(name); }    
    /**
     * Returns this for chaining; a null or empty value is stored but is not sent.
     */
    public final HttpRequest setHeader(@NonNull String name, String value) { headers.put(name,value); return this; }
    
    public @NonNull Map<String,List<String>> getResponseHeaders() { return responseHeaders; }
    
    /**
     * Removes all headers from prior call
     */
    private void clearResponseHeaders() { responseHeaders = Collections.emptyMap(); }
    
    public final int getStatusCode() { return statusCode; }
    protected final void setStatusCode(int value) { statusCode = value;}

    public final int getContentLength() { return contentLength; }
    protected final void setContentLength(int value) { contentLength = value;}
    
    public final @NonNull String getContentType() { return contentType; }
    protected final void setContentType(@NonNull String value) { contentType = value;}
    
    /**
     * Takes everything after the first "charset=" in the response content type, so "text/html;
     * charset=ISO-8859-1" gives "ISO-8859-1"; returns null when the type has no charset.
     */
    public final String getCharset()
    {
        String s = getContentType();
        
        String prefix = "charset=";
        
        int index = s.indexOf(prefix);
        
        return (index != -1) ? s.substring( index + prefix.length() ) : null;
        
    }
    
    public final @NonNull String getBody() { return body; }
    protected final void setBody(@NonNull String value) { body = value;}
    

    public final boolean isFollowRedirects() { return followRedirects; }
    public final void setFollowRedirects(boolean value) { followRedirects = value;}

    
    public final void setResponseHandler(@NonNull ResponseHandler handler) { responseHandler = handler; }
    
    private void setMethod(RequestMethod method) { this.method = method; }    
    /**
     * Each verb call replaces the method chosen before; postJson keeps its body string in the new
     * method.
     */
    public final HttpRequest get() { setMethod(new GetRequestMethod( this )); return this; }
    public final HttpRequest post() { setMethod(new PostFormMethod( this )); return this;  }
    public final HttpRequest postJson(@NonNull String body) { setMethod(new PostJsonMethod( this , body)); return this; }
    
    public final int execute() throws IOException
    {
        if( method == null ) throw new IllegalStateException("Request method is not set");
        
        // An IOException from the connection propagates, and the response fields may then still
        // hold their reset values.
        method.execute();
        
        return this.getStatusCode();
    }

}
