/*
 * Holds one parsed HTTP request and derives connection settings from its lowercased header map at
 * construction. keepAlive is true unless the connection header contains close. acceptsGzip is true
 * when accept-encoding mentions gzip. A missing header reads as an empty string. Cookies are
 * parsed once from the cookie header on the first lookup and then cached.
 */
package com.alvero.http;

import com.alvero.util.StringUtils;

import java.net.URI;
import java.util.HashMap;

public class HttpRequest {
  final URI uri;
  public final String method;
  public final String ifNoneMatch;
  /**
   * Holds query and form parameters, already URL-decoded by HttpRequestHandler.
   */
  public final HashMap<String, String> params;
  private final HashMap<String, String> headers;
  /**
   * Set only for JSON bodies; null otherwise.
   */
  public final String body;
  private HashMap<String, String> cookies;
  final boolean keepAlive;
  final boolean acceptsGzip;

  public HttpRequest(String method, URI uri, HashMap<String, String> params, HashMap<String, String> headers, String body) {
    if (method == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else if (uri == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    } else if (params == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    } else if (headers == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    } else {
      this.method = method;
      this.uri = uri;
      this.params = params;
      this.headers = headers;
      this.body = body;
      this.keepAlive = !HttpRequestHandler.getHeader(this.headers, "connection").toLowerCase().contains("close");
      this.acceptsGzip = HttpRequestHandler.getHeader(this.headers, "accept-encoding").toLowerCase().contains("gzip");
      this.ifNoneMatch = HttpRequestHandler.getHeader(this.headers, "if-none-match");
    }
  }

  public String getCookie(String name) {
    if (name == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      // cookies are parsed from the header on first access
      if (this.cookies == null) {
        this.cookies = new HashMap();
        String cookie = HttpRequestHandler.getHeader(this.headers, "cookie");
        if (!cookie.isEmpty()) {
          // Example: "a=1; b=2" maps a to 1 and b to 2, because pairs are split on semicolons and
          // trimmed.
          HttpRequestHandler.parsePairs(cookie, ";", this.cookies);
        }
      }

      // A missing cookie yields an empty string, not null. Cookie names are matched
      // case-sensitively.
      String value = HttpRequestHandler.getHeader(this.cookies, name);
      if (value == null) {
        throw new IllegalStateException("Method must not return null");
      } else {
        return value;
      }
    }
  }

  public String absoluteUrl(String path) {
    if (path == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      String value = "http://" + HttpRequestHandler.getHeader(this.headers, "host") + path;
      if (value == null) {
        throw new IllegalStateException("Method must not return null");
      } else {
        return value;
      }
    }
  }

  public String getPath() {
    // URI.getPath returns null for an opaque URI, so the result falls back to an empty string.
    String value = StringUtils.nullToEmpty(this.uri.getPath());
    if (value == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return value;
    }
  }
}
