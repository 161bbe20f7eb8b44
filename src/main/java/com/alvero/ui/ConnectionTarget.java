package com.alvero.ui;

import com.alvero.attach2.Endpoint;
import com.alvero.util.CleanupException;
import com.alvero.util.StringUtils;

public class ConnectionTarget {
  public final String host;
  public final String displayHost;
  public final int fromPort;
  public final int toPort;
  public final String user;
  public final Endpoint address;

  // accepted forms: "host[:port[-port]]", "user@host[:port]" and "user@host[:port] [host][:port[-port]]"
  public ConnectionTarget(String string) {
    // 32 is a space. Without one, the string is either a plain host or a user@host form.
    int n = string.indexOf(32);
    if (n == -1) {
      // 64 is '@'. With no '@', host and port are used directly and there is no endpoint.
      int n2 = string.indexOf(64);
      if (n2 == -1) {
        this.host = ConnectionTarget.parseHost(string);
        int[] nArray = ConnectionTarget.parsePortRange(string);
        if (nArray != null) {
          this.fromPort = nArray[0];
          this.toPort = nArray[1];
        } else {
          // With a single port, or -1 when none is given, fromPort equals toPort.
          this.fromPort = this.toPort = ConnectionTarget.parsePort(string, -1);
        }
        this.displayHost = this.host;
        this.user = null;
        this.address = null;
        return;
      }
      String string2 = string.substring(n2 + 1);
      String string3 = ConnectionTarget.parseHost(string2);
      this.user = ConnectionTarget.parseUser(string);
      this.address = new Endpoint(string3, ConnectionTarget.parsePort(string2, 22));
      this.fromPort = -1;
      this.toPort = -1;
      this.host = "127.0.0.1";
      this.displayHost = string3;
      return;
    }
    String string4 = string.substring(0, n).trim();
    String string5 = ConnectionTarget.parseUser(string4);
    String string6 = string4.substring(string4.indexOf(64) + 1);
    String string7 = ConnectionTarget.parseHost(string6);
    this.user = string5;
    this.address = new Endpoint(string7, ConnectionTarget.parsePort(string6, 22));
    String string8 = string.substring(n + 1).trim();
    int[] nArray = ConnectionTarget.parsePortRange(string8);
    if (nArray != null) {
      this.fromPort = nArray[0];
      this.toPort = nArray[1];
    } else {
      this.fromPort = this.toPort = ConnectionTarget.parsePort(string8, -1);
    }
    this.host = StringUtils.orDefault(ConnectionTarget.extractHost(string8), "127.0.0.1");
    this.displayHost = "127.0.0.1".equals(this.host) ? string7 : this.host;
  }

  /**
   * Text before the first '@'. Missing or empty user throws CleanupException.
   */
  private static String parseUser(String string) {
    if (string == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    int n = string.indexOf(64);
    String string2 = n == -1 ? "" : string.substring(0, n);
    if (string2.isEmpty()) {
      throw new CleanupException("User should be specified");
    }
    if (string2 == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return string2;
  }

  private static String parseHost(String string) {
    if (string == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String string2 = ConnectionTarget.extractHost(string);
    if (string2 == null) {
      throw new CleanupException("Host should be specified");
    }
    if (string2 == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return string2;
  }

  /**
   * Text before the first ':', or null when that text is empty, as in ":5000".
   */
  private static String extractHost(String string) {
    if (string == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    int colon = string.indexOf(':');
    String host = colon == -1 ? string : string.substring(0, colon);
    return !host.isEmpty() ? host : null;
  }

  /**
   * Reads the text after the first ':'. "h" gives the default n, "h:" throws "Port should be
   * specified", and a non-numeric value throws "Port should be a number".
   */
  private static int parsePort(String string, int n) {
    if (string == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    int colon = string.indexOf(':');
    String port = colon == -1 ? "" : string.substring(colon + 1);
    if (!port.isEmpty()) {
      Integer value = StringUtils.parseInteger(port);
      if (value == null) {
        throw new CleanupException("Port should be a number");
      }
      return value;
    }
    if (string.contains(":")) {
      throw new CleanupException("Port should be specified");
    }
    return n;
  }

  /**
   * "h:100-200" gives {100, 200} in the order written. Anything other than exactly two integers
   * returns null, and the caller then falls back to parsePort.
   */
  private static int[] parsePortRange(String string) {
    if (string == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    int colon = string.indexOf(':');
    String range = colon == -1 ? "" : string.substring(colon + 1);
    if (range.isEmpty()) {
      return null;
    }
    String[] bounds = range.split("-");
    if (bounds.length != 2) {
      return null;
    }
    Integer first = StringUtils.parseInteger(bounds[0]);
    if (first == null) {
      return null;
    }
    Integer last = StringUtils.parseInteger(bounds[1]);
    if (last == null) {
      return null;
    }
    return new int[]{first.intValue(), last.intValue()};
  }
}
