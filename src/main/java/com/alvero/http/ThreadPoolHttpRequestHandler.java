/*
 * Hands each accepted connection to a cached thread pool and returns at once. The pool is created
 * on first use and gets its threads from a WorkerThreadFactory bound to this handler. Each
 * connection becomes a ConnectionTask, which calls back into this handler's handle method and
 * closes the streams and socket itself.
 */
package com.alvero.http;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A request handler that uses a thread pool from {@link ExecutorService}. Note that the thread pool is <em>not</em> bounded
 * in size.
 */
public class ThreadPoolHttpRequestHandler extends HttpRequestHandler {

  /**
   * Stays null until the first serve call; because serve is synchronized, only one pool is ever
   * created.
   */
  private ExecutorService executor;

  public synchronized void serve(Socket socket, InputStream inputStream, OutputStream outputStream, RequestRouter router) {
    if (socket == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (inputStream == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (outputStream == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (router == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    if (executor == null) {
      executor = Executors.newCachedThreadPool(new WorkerThreadFactory(this));
    }
    // Does not wait for the task, so the caller can accept the next connection at once.
    executor.submit(new ConnectionTask(this, socket, inputStream, outputStream, router));
  }
}
