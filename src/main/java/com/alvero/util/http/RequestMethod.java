/*
 * Sends one request over HttpURLConnection and records the response in the owning HttpRequest.
 * Subclasses choose the verb, the query string and an optional body. execute() resets the response
 * fields, builds the URL from the base string plus that query, applies the headers and writes any
 * body. It then stores the status, length, type and headers before running the response handler.
 */
package com.alvero.util.http;

import com.alvero.util.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map.Entry;

import org.eclipse.jdt.annotation.NonNull;

abstract class RequestMethod
{
    final HttpRequest request;
    
    RequestMethod(HttpRequest request)
    {
        this.request = request;
    }

    protected abstract @NonNull String getMethod();
    
    protected abstract @NonNull String getQueryString();
    
    protected abstract RequestBody getBody();
    
    public final void execute() throws IOException
    {
        // Clearing first keeps a repeated call from showing the previous response if this one
        // fails.
        request.reset();
        
        HttpUrl url = request.getUrl();

        StringBuilder urlSb = new StringBuilder();
        
        // Uses the base string without its query, so each subclass decides where the parameters
        // go.
        urlSb.append( url.toBaseString() );
        
        String queryString = getQueryString();
        if( queryString.length() > 0 ) urlSb.append("?").append( queryString );
        
        URL urlObj = new URL( urlSb.toString() );
        HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
        
        conn.setUseCaches( false );
        
        conn.setInstanceFollowRedirects( request.followRedirects );
    
        conn.setRequestMethod( getMethod() );
        
        for(Entry<String,String> h : request.headers.entrySet() )
        {
            String value = h.getValue();
            // Values that StringUtils.isEmpty reports as empty are not sent.
            if( !StringUtils.isEmpty(value) ) conn.setRequestProperty(h.getKey(),value);
        }
        
        RequestBody body = getBody();
        if( body != null )
        {
            conn.setDoOutput( true );
            conn.setRequestProperty("Content-Type", body.getContentType().getHeaderValue() );
            
            byte[] bytes = body.getBytes();
            
            // Set from the byte count, so a form body "a=1&b=x+y+z" gives 11.
            conn.setRequestProperty("Content-Length", Integer.toString( bytes.length ) );
            
            OutputStream os = conn.getOutputStream();
            try
            {
                os.write( bytes );
                os.flush();
                
            } finally
            {
                os.close();
            }
            
        }
        
        try
        {
            // get response
            request.setStatusCode( conn.getResponseCode() );
            
            request.setContentLength( conn.getContentLength() );
            request.setContentType( StringUtils.nullToEmpty( conn.getContentType() ));
            request.responseHeaders = conn.getHeaderFields();
            

            // Runs inside the try, so disconnect() still happens if the handler throws; the
            // handler sees the status and type already stored.
            if( request.responseHandler != null ) request.responseHandler.invoke( conn );
        } finally
        {
            conn.disconnect();
        }
        
    }
}
