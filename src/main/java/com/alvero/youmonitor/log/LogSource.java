/*
 * Base for sources of log entries tied to one Repository descriptor, which alone defines equality
 * and hash code. Subclasses implement loading, refreshing and listing entries. They call
 * notifyChanged to pass each change to the registered listeners in the order the listeners were
 * added.
 */
package com.alvero.youmonitor.log;

import com.alvero.util.Asserts;
import com.alvero.youmonitor.repository.Repository;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public abstract class LogSource {

  @NotNull
  private final Repository descriptor;
  @NotNull
  private final ArrayList<LogChangeListener> listeners;

  protected LogSource(@NotNull Repository descriptor) {
    this.listeners = new ArrayList<>(2);
    this.descriptor = descriptor;
  }

  @NotNull
  public Repository getDescriptor() {
    return descriptor;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    LogSource that = (LogSource) obj;
    return descriptor.equals(that.descriptor);
  }

  @Override
  public int hashCode() {
    return descriptor.hashCode();
  }

  abstract public void load();

  abstract public void refresh();

  public void unload() {
  }

  @NotNull
  abstract public List<LogEntry> listEntries();

  public final void addListener(@NotNull LogChangeListener listener) {
    // Registering the same listener twice, or removing one that is not registered, is reported
    // through Asserts.fail.
    if (listeners.contains(listener)) {
      Asserts.fail();
    }
    listeners.add(listener);
  }

  public final void removeListener(@NotNull LogChangeListener listener) {
    if (!listeners.remove(listener)) {
      Asserts.fail();
    }
  }

  protected final void notifyChanged(@NotNull List<LogEntry> added,
                                     @NotNull List<LogEntry> removed,
                                     @NotNull List<LogEntry> changed) {
    // Listeners run on the caller's thread; adding or removing one during this loop would make the
    // ArrayList iterator throw ConcurrentModificationException.
    for (LogChangeListener listener : listeners) {
      listener.onChanged(added, removed, changed);
    }
  }
}
