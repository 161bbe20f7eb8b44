/*
 * Turns a connection string into one of three shapes. A plain host gives a port or port range. A
 * user@host endpoint, whose port defaults to 22, connects to loopback. An endpoint followed by a
 * forwarded host and port gives both. The constructor picks the shape by the first space and then
 * by '@', and fills every final field on each branch. It relies on static helpers that each read
 * the text before or after the first ':'. An empty user or host, or a bad port, raises
 * CleanupException with a message meant for display.
 */
package com.alvero.ui;

import com.alvero.attach2.Endpoint;
import com.alvero.util.CleanupException;
import com.alvero.util.StringUtils;

public class ConnectionTarget {
  public final String host;
  /**
   * Host shown to the user: the endpoint host whenever host is the loopback literal, otherwise the
   * same as host.
   */
  public final String displayHost;
  /**
   * fromPort and toPort are equal unless a "a-b" range was parsed, and are -1 when no port was
   * given or when only an endpoint is used.
   */
  public final int fromPort;
  public final int toPort;
  public final String user;
  /**
   * Null only for the plain host form; otherwise holds the user@host endpoint and its port.
   */
  public final Endpoint address;

  // accepted forms: "host[:port[-port]]", "user@host[:port]" and "user@host[:port] [host][:port[-port]]"
  public ConnectionTarget(String string) {
    // Without a space, the string is either a plain host or a user@host form.
    int space = string.indexOf(' ');
    if (space == -1) {
      // With no '@', host and port are used directly and there is no endpoint.
      int at = string.indexOf('@');
      if (at == -1) {
        this.host = ConnectionTarget.parseHost(string);
        int[] portRange = ConnectionTarget.parsePortRange(string);
        if (portRange != null) {
          this.fromPort = portRange[0];
          this.toPort = portRange[1];
        } else {
          // "db" gives -1 for both ports and "db:8080" gives 8080 for both, because parsePortRange
          // returns null when the port text has no '-'.
          this.fromPort = this.toPort = ConnectionTarget.parsePort(string, -1);
        }
        this.displayHost = this.host;
        this.user = null;
        this.address = null;
        return;
      }
      // "admin@gw:2222" gives user "admin" and endpoint gw:2222, while "admin@gw" falls back to
      // port 22.
      String sshHostAndPort = string.substring(at + 1);
      String sshHost = ConnectionTarget.parseHost(sshHostAndPort);
      this.user = ConnectionTarget.parseUser(string);
      this.address = new Endpoint(sshHost, ConnectionTarget.parsePort(sshHostAndPort, 22));
      this.fromPort = -1;
      this.toPort = -1;
      this.host = "127.0.0.1";
      this.displayHost = sshHost;
      return;
    }
    // Only the first space splits the string; trim drops any extra spaces around either part.
    String sshTarget = string.substring(0, space).trim();
    String sshUser = ConnectionTarget.parseUser(sshTarget);
    // parseUser has already thrown if there is no '@', so indexOf cannot return -1 here.
    String sshHostAndPort = sshTarget.substring(sshTarget.indexOf('@') + 1);
    String sshHost = ConnectionTarget.parseHost(sshHostAndPort);
    this.user = sshUser;
    this.address = new Endpoint(sshHost, ConnectionTarget.parsePort(sshHostAndPort, 22));
    String forwarded = string.substring(space + 1).trim();
    int[] portRange = ConnectionTarget.parsePortRange(forwarded);
    if (portRange != null) {
      this.fromPort = portRange[0];
      this.toPort = portRange[1];
    } else {
      this.fromPort = this.toPort = ConnectionTarget.parsePort(forwarded, -1);
    }
    // "admin@gw db:5432" gives host "db" on port 5432, while "admin@gw :5000" has no text before
    // ':' and so falls back to loopback on port 5000.
    this.host = StringUtils.orDefault(ConnectionTarget.extractHost(forwarded), "127.0.0.1");
    this.displayHost = "127.0.0.1".equals(this.host) ? sshHost : this.host;
  }

  private static String parseUser(String string) {
    if (string == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    int at = string.indexOf('@');
    // Both a string without '@' and "@host" leave the user empty and so reach the exception.
    String user = at == -1 ? "" : string.substring(0, at);
    if (user.isEmpty()) {
      throw new CleanupException("User should be specified");
    }
    return user;
  }

  /**
   * Wraps extractHost so that a missing host becomes a CleanupException instead of null.
   */
  private static String parseHost(String string) {
    if (string == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String host = ConnectionTarget.extractHost(string);
    if (host == null) {
      throw new CleanupException("Host should be specified");
    }
    return host;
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
   * Reads the text after the first ':'. "h" gives defaultPort, "h:" throws "Port should be
   * specified", and a non-numeric value throws "Port should be a number".
   */
  private static int parsePort(String string, int defaultPort) {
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
    return defaultPort;
  }

  /**
   * Returns {from, to} only when the text after the first ':' is exactly two '-'-separated
   * integers, as in "h:8000-8010" giving {8000, 8010}. Every other shape returns null so that
   * callers fall back to parsePort.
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
    // "8000" splits into one element and "1-2-3" into three, so both return null here.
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
