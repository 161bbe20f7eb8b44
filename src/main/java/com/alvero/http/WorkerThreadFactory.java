/*
 * Makes named daemon threads for the handler's pool, so idle workers never keep the JVM alive.
 */
package com.alvero.http;

import java.util.concurrent.ThreadFactory;

class WorkerThreadFactory implements ThreadFactory {
  final ThreadPoolHttpRequestHandler owner;

  /**
   * Number used in the next thread's name. It starts at 1 and goes up by one for each thread,
   * giving suffixes 1, 2, 3 and so on.
   */
  int counter;

  public WorkerThreadFactory(ThreadPoolHttpRequestHandler owner) {
    this.owner = owner;
    this.counter = 1;
  }

  @Override
  public Thread newThread(Runnable r) {
    if (r == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Thread thread = new Thread(r, "YJPAgent-HttpWorker-" + counter++);
    thread.setDaemon(true);
    return thread;
  }

}
