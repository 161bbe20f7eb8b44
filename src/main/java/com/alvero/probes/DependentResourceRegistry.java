/*
 * Registry for resources that each belong to a parent resource from another registry. It takes its
 * probe class from that parent registry. Calls come in pairs: openOnEnter returns a tick value
 * that the caller later passes to openOnExit with the resource, its parent, any error and the
 * policy for failed events.
 */
package com.alvero.probes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DependentResourceRegistry<T, P> extends ResourceRegistry<T, P> {
  public DependentResourceRegistry(@NotNull ResourceRegistry<P, ?> parentResourceRegistry, @NotNull String eventKindName, String eventKindDescription) {
    // checkParam runs inside the super call, so a null argument fails with a numbered message
    // before the parent's probe class is read.
    super(checkParam(parentResourceRegistry, 1).myProbeClass, parentResourceRegistry, checkParam(eventKindName, 2), eventKindDescription);
  }

  private static <V> V checkParam(V arg, int parameterIndex) {
    if (arg == null)
      throw new IllegalArgumentException("Parameter " + parameterIndex + " must not be null");
    return arg;
  }

  public long openOnEnter() {
    return openOnEnterImpl();
  }

  public void openOnExit(long openTimeTicks, @Nullable String subID, T resource, @NotNull P parent, @Nullable Throwable error, @NotNull FailedEventPolicy errPolicy) {
    if (parent == null)
      throw new IllegalArgumentException("Parameter 4 must not be null");
    if (errPolicy == null)
      throw new IllegalArgumentException("Parameter 6 must not be null");
    openOnExitImpl(openTimeTicks, subID, resource, parent, error, errPolicy);
  }
}
