/*
 * Default response handler: reads the response body into the request as a string when the stored
 * content type is JSON, XML, HTML or plain text, and leaves the body unchanged otherwise. It reads
 * the normal stream and falls back to the error stream when that fails. It decodes with the
 * response charset, or with the one named by StringUtils.UTF_8.
 */
package com.alvero.util.http;

import com.alvero.util.FileUtils;
import com.alvero.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

import org.eclipse.jdt.annotation.NonNull;

class ResponseBodyReader implements ResponseHandler
{
    final HttpRequest request;

    public ResponseBodyReader(HttpRequest request)
    {
        this.request = request;
    }

    @Override
    public void invoke(@NonNull  HttpURLConnection connection) throws IOException
    {
        // Matching is by substring, so a type with parameters, such as "text/plain; charset=...",
        // still qualifies.
        String contentType = request.getContentType();
        
        // only textual responses are read into the body
        boolean read = contentType.contains(ContentType.APPLICATION_JSON.mimeType) 
                || contentType.contains(ContentType.APPLICATION_XML.mimeType)
                || contentType.contains( ContentType.TEXT_HTML.mimeType )
                || contentType.contains( ContentType.TEXT_PLAIN.mimeType )
                ;
        
        if( read )
        {
            InputStream stream;  
            
            try
            {
                // getInputStream throws for error statuses such as 404, so the error body is read
                // instead; when there is no error stream, nothing is stored.
                stream = connection.getInputStream();
            } catch( IOException e) 
            {
                stream = connection.getErrorStream();
            }
            
            if( stream == null ) return;
            
            String charset = request.getCharset();
            // The fallback is used when the response content type names no charset.
            if( charset == null ) charset = StringUtils.UTF_8.name();
            
            try
            {
                StringBuilder b = new StringBuilder(4096);
                
                FileUtils.readFully( new InputStreamReader(stream, Charset.forName(charset)), b);
                
                request.setBody( b.toString() );
                
            } finally
            {
                stream.close();
            }
        }
            
    }

}
