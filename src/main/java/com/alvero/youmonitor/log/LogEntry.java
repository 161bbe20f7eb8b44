/*
 * A named log source that can be read through an input stream.
 */
package com.alvero.youmonitor.log;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.InputStream;

public interface LogEntry {

    @NotNull
    String getName3();

    @NotNull
    InputStream openStream() throws IOException;
}
