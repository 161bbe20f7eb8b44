/*
 * Supplies a JSON POST body: the owning method's string, encoded with StringUtils.UTF_8 and
 * labelled as application/json with a charset.
 */
package com.alvero.util.http;

import com.alvero.util.StringUtils;

import org.eclipse.jdt.annotation.NonNull;

class JsonBody implements RequestBody
{

    final PostJsonMethod owner;

    public JsonBody(PostJsonMethod owner)
    {
        this.owner = owner;
    }

    @Override
    public @NonNull ContentType getContentType() { return ContentType.APPLICATION_JSON;}
    
    @Override
    public @NonNull byte[] getBytes() { return owner.data.getBytes( StringUtils.UTF_8 ); }
}
