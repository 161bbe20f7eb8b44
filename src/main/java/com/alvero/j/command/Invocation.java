/*
 * Pairs a command and its request text with the ExecResult it produced, plus a parsed value
 * attached later through setValue. getValue expects setValue to have run first and calls
 * Asserts.fail otherwise.
 */
package com.alvero.j.command;

import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

class Invocation<T> {

  private final String cmd;

  private final String request;

  final ExecResult payload;

  T value;

  public Invocation(@NotNull String cmd, @NotNull String request, @NotNull ExecResult payload) {
    this.cmd = cmd;
    this.request = request;
    this.payload = payload;
  }

  public void setValue(@NotNull T v) {
    value = v;
  }

  @Override
  public String toString() {
    return "\n  cmd: " + cmd + "\n  request: " + request + "\n" + payload.describe();
  }

  @NotNull
  public T getValue() {
    if (value == null) {
      Asserts.fail();
    }
    return value;
  }

}
