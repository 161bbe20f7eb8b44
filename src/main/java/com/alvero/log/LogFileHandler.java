/*
 * Sends each formatted log message to Natives.messageToLogFile. close and flush do nothing.
 */
package com.alvero.log;

import com.alvero.Natives;
import org.jetbrains.annotations.NotNull;

public final class LogFileHandler extends AbstractLogHandler {
    @Override
    protected void write(@NotNull String message) {
        Natives.messageToLogFile(message);
    }

    @Override
    public void close() {
    }

    @Override
    public void flush() {
    }
}
