/*
 * Contract for filling a response from a request and for logging connection failures.
 */
package com.alvero.http;

import java.io.IOException;

public interface RequestRouter {
  public boolean route(HttpRequest request, HttpResponse response) throws IOException;

  void log(String message);
}
