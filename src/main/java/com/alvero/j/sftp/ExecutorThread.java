/*
 * Thread that runs one task and keeps a reference to the SshConnection whose single-thread
 * executor created it.
 */
package com.alvero.j.sftp;

import com.alvero.NamedThread;

class ExecutorThread extends NamedThread {

  final SshConnection owner;

  final Runnable task;

  ExecutorThread(final SshConnection owner, final String name, final Runnable task) {
    super(name);
    this.owner = owner;
    this.task = task;
  }

  @Override
  public void run() {
    this.task.run();
  }

}
