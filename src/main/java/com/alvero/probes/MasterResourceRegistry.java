/*
 * Top-level resource registry: it is built with an explicit probe class and a null parent
 * registry, and it opens resources with a null parent. openOnEnter supplies the tick value that
 * the caller hands back to openOnExit.
 */
package com.alvero.probes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MasterResourceRegistry<T> extends ResourceRegistry<T, Object> {
  public MasterResourceRegistry(@NotNull Class<?> probeClass, @NotNull String eventKindName, String eventKindDescription) {
    super(checkParam(probeClass, 1), null, checkParam(eventKindName, 2), eventKindDescription);
  }

  private static <V> V checkParam(V arg, int parameterIndex) {
    if (arg == null)
      throw new IllegalArgumentException("Parameter " + parameterIndex + " must not be null");
    return arg;
  }

  public long openOnEnter() {
    return openOnEnterImpl();
  }

  public void openOnExit(long openTimeTicks, @Nullable String subID, T resource, @Nullable Throwable error, @NotNull FailedEventPolicy errPolicy) {
    if (errPolicy == null)
      throw new IllegalArgumentException("Parameter 5 must not be null");
    // The parent slot is always null, which separates this registry from the dependent one.
    openOnExitImpl(openTimeTicks, subID, resource, null, error, errPolicy);
  }
}
