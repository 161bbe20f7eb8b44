/*
 * Prints each formatted log message as a line on System.err. flush flushes System.err, and close
 * does nothing.
 */
package com.alvero.log;

import org.jetbrains.annotations.NotNull;

public final class StderrLogHandler extends AbstractLogHandler {
    @Override
    protected void write(@NotNull String message) {
        System.err.println(message);
    }

    @Override
    public void close() {
    }

    @Override
    public void flush() {
        System.err.flush();
    }
}
