/*
 * Holds a process id together with an options string.
 */
package com.alvero.attach;

final class AttachSelection {
  public final int pid;
  public final String options;

  public AttachSelection(int pid, String options) {
    this.pid = pid;
    this.options = options;
  }
}
