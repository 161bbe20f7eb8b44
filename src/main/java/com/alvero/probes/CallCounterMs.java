/*
 * Call counter in milliseconds: the name is null-checked inside the super call, and the flag is
 * set so the type is "call".
 */
package com.alvero.probes;

import org.jetbrains.annotations.NotNull;

public abstract class CallCounterMs extends CallCounterBase {
  public CallCounterMs(@NotNull String name) {
    super(checkNotNull(name), true);
  }

  @NotNull
  private static String checkNotNull(String name) {
    if (name == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    return name;
  }
}
