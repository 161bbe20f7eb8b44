/*
 * Supplies a form-encoded POST body, built from the owning request's URL query parameters and
 * encoded as US-ASCII bytes.
 */
package com.alvero.util.http;

import com.alvero.util.StringUtils;

import org.eclipse.jdt.annotation.NonNull;

class FormBody implements RequestBody
{
    final PostFormMethod owner;

    public FormBody(PostFormMethod owner)
    {
        this.owner = owner;
        
    }

    @Override
    public @NonNull ContentType getContentType()
    {
        return ContentType.APPLICATION_X_WWW_FORM_URLENCODED;
    }

    @Override
    public @NonNull byte[] getBytes()
    {                
        // The parameters are read when the bytes are requested during sending, so URL changes made
        // before execute() are included.
        return owner.request.url.buildQuery().getBytes( StringUtils.US_ASCII );
    }

}
