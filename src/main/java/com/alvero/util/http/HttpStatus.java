/*
 * Lists a few HTTP status codes with reason phrases; only OK carries a non-empty phrase.
 */
package com.alvero.util.http;

import org.eclipse.jdt.annotation.NonNull;

public enum HttpStatus
{
    OK(200,"OK" ),
    BAD_REQUEST( 400, ""),
    INTERNAL_SERVER_ERROR(500,"");
    
    public final int code;
    public final @NonNull String reason;
    
    HttpStatus(int code, @NonNull String reason)
    {
        this.code = code;
        this.reason = reason;
    }
    
}
