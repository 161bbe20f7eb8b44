/*
 * Gives the router the path it matches exactly and the text body it parses as JSON.
 */
package com.alvero.youmonitor.repository2;

public interface HttpRequest {
    String getPath();

    String getBody();
}
