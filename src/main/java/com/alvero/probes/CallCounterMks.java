/*
 * Call counter in microseconds: the name is null-checked inside the super call, and the flag is
 * cleared so the type is "call_mks".
 */
package com.alvero.probes;

import org.jetbrains.annotations.NotNull;

public abstract class CallCounterMks extends CallCounterBase {
  public CallCounterMks(@NotNull String name) {
    super(checkNotNull(name), false);
  }

  @NotNull
  private static String checkNotNull(String name) {
    if (name == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    return name;
  }
}
