/*
 * Runs one accepted connection on a pool thread by passing its streams and router to the owner's
 * handle method. It then closes the input, the output and the socket, in that order. The nested
 * finally blocks make each close run even when an earlier one throws. Failures inside handle and
 * failures while closing are logged through the router under separate messages.
 */
package com.alvero.http;

import com.alvero.util.Assertions;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class ConnectionTask implements Runnable {
  private final Socket socket;
  private final InputStream input;
  private final OutputStream output;
  final RequestRouter router;

  final ThreadPoolHttpRequestHandler owner;

  public ConnectionTask(
    ThreadPoolHttpRequestHandler owner,
    Socket socket,
    InputStream input,
    OutputStream output,
    RequestRouter router) {
    if (socket == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (input == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (output == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (router == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    this.owner = owner;
    this.socket = socket;
    this.input = input;
    this.output = output;
    this.router = router;
  }

  public void run() {
    try {
      // Each finally sits one level outside the previous one, so a failing input close still
      // closes the output and then the socket.
      try {
        try {
          try {
            owner.handle(input, output, router, true);
          } catch (Throwable t) {
            router.log("Exception in processHttpRequest(): " + Assertions.throwableToString(t));
          } finally {
            input.close();
          }
        } finally {
          output.close();
        }
      } finally {
        socket.close();
      }
    } catch (Throwable t) {
      router.log("Exception after processHttpRequest(): " + Assertions.throwableToString(t));
    }
  }
}
