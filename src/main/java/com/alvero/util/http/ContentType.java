/*
 * Enumerates media types for request bodies, each pairing a MIME type with an optional charset,
 * and turns that pair into a Content-Type header value. Request bodies report one of these and
 * RequestMethod sends its header value, while ResponseBodyReader matches response types against
 * the MIME strings.
 */
package com.alvero.util.http;

import com.alvero.util.StringUtils;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public enum ContentType
{
    APPLICATION_JSON           ("application/json",              StringUtils.UTF_8.name()    ),
    APPLICATION_OCTET_STREAM   ("application/octet-stream",      null                    ),
    APPLICATION_PDF            ("application/pdf",               null                    ),
    APPLICATION_X_WWW_FORM_URLENCODED ("application/x-www-form-urlencoded", null          ),
    APPLICATION_XML            ("application/xml",               StringUtils.UTF_8.name()    ),
    TEXT_HTML                  ("text/html",                     StringUtils.UTF_8.name()    ),
    TEXT_PLAIN                 ("text/plain",                    StringUtils.UTF_8.name()    ),
    ;
    
    public final @NonNull String mimeType;
    public final @Nullable String charset;
    
    /**
     * @param charset if null, no charset is set in header
     */
    private ContentType(@NonNull String mimeType, @Nullable String charset) 
    { 
        this.mimeType = mimeType;
        this.charset = charset;
    }
    
    public final @NonNull String getHeaderValue()
    {
        // With a charset, the result is the MIME type, then a semicolon with no space, then
        // charset= and the charset name; an entry built with a null charset, such as
        // APPLICATION_PDF, yields only "application/pdf".
        StringBuilder sb = new StringBuilder( mimeType );
        
        if( charset != null ) sb.append(";").append("charset=").append( charset );
        
        return sb.toString();
    }
    

}
