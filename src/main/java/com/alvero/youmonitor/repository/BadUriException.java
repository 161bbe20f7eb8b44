/*
 * Signals an unparseable URL string, putting the rejected text into the exception message.
 */
package com.alvero.youmonitor.repository;

import com.alvero.util.CleanupException;

import org.jetbrains.annotations.NotNull;

public class BadUriException extends CleanupException {
    public BadUriException(@NotNull String badUriString) {
        super("Bad URI: " + badUriString);
    }
}
