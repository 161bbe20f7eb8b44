/*
 * Offers two output streams: one for the JSON reply envelope and one for raw file downloads, plus
 * header setting.
 */
package com.alvero.youmonitor.repository2;

import java.io.IOException;
import java.io.OutputStream;

public interface HttpResponse {
    OutputStream getOutputStream() throws IOException;

    OutputStream getBodyStream() throws IOException;

    void setHeader(String name, String value);
}
