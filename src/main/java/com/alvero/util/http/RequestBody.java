/*
 * Supplies a request body's content type and bytes for sending.
 */
package com.alvero.util.http;

import org.eclipse.jdt.annotation.NonNull;

public interface RequestBody
{
    @NonNull ContentType getContentType();
    
    byte[] getBytes();
}
