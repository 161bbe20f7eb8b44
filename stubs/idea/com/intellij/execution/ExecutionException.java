/*
 * Stand-in for the IntelliJ platform type of the same name (the platform is the IDE that hosts the
 * profiler's plugin, com.alvero.idea13Plugin, and is not served by a registry): compile-only for the
 * plugin, used by the hosts in stubs/java; just the members that the plugin and the hosts call.
 */
package com.intellij.execution;

public class ExecutionException extends Exception {
  public ExecutionException(String message) {
    super(message);
  }
}
