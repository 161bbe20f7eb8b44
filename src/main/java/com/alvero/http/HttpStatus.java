/*
 * Lists the HTTP statuses the server can send. Each one holds its status-line text, the code plus
 * the reason phrase, such as "404 Not Found", in the package-private text field.
 */
package com.alvero.http;

public enum HttpStatus {
  OK("200 OK"),
  NO_CONTENT("204 No Content"),
  MOVED("301 Moved Permanently"),
  NOT_MODIFIED("304 Not Modified"),
  BAD_REQUEST("400 Bad Request"),
  NOT_FOUND("404 Not Found"),
  METHOD_NOT_ALLOWED("405 Method Not Allowed"),
  PAYLOAD_TOO_LARGE("413 Payload Too Large"),
  INTERNAL_SERVER_ERROR("500 Internal Server Error"),
  NOT_IMPLEMENTED("501 Not Implemented"),
  ;

  final String text;

  private HttpStatus(String text) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.text = text;
  }
}
