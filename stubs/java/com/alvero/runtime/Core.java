/*
 * Stand-in for the profiler agent's core class, part of the stand-in agent jar (stubs/agent).
 * api.Controller reads ourPort from the system class loader to find the agent of its own JVM.
 */
package com.alvero.runtime;

public final class Core {
  /** The port the stand-in agent serves; -1 until it listens. */
  public static volatile int ourPort = -1;

  private Core() {
  }
}
