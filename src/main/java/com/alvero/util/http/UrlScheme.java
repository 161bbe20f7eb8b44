/*
 * Maps URL schemes to protocol names; fromProtocol looks one up by exact, case-sensitive match and
 * returns null when none matches. HttpUrl never writes RELATIVE's value.
 */
package com.alvero.util.http;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public enum UrlScheme
{
    HTTP ("http"    ),
    HTTPS("https"   ),
    RELATIVE("//"   ),
    ;
    
    public final @NonNull String value;
    
    private UrlScheme(@NonNull String value) { this.value = value; }
    
    
    public static @Nullable UrlScheme fromProtocol(@NonNull String protocol)
    {
        for (@NonNull UrlScheme s : values()) if (s.value.equals(protocol)) return s;
        return null;
      }
      
}
