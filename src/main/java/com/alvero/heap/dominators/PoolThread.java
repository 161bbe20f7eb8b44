/*
 * A named thread that runs the one task it was built with.
 */
package com.alvero.heap.dominators;

import com.alvero.NamedThread;

final class PoolThread extends NamedThread {
  final Runnable task;

  PoolThread(String name, Runnable task) {
    super(name);
    this.task = task;
  }

  @Override
  public void run() {
    task.run();
  }
}
