/*
 * Callback a LogSource invokes with the entries added, removed and changed in one update.
 */
package com.alvero.youmonitor.log;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface LogChangeListener {

    void onChanged(@NotNull List<LogEntry> added, @NotNull List<LogEntry> removed, @NotNull List<LogEntry> changed);
}
