/*
 * Immutable value of four strings, each rejected by the constructor when null; toString prints
 * them with an identity hash for logging.
 */
package com.alvero.j.command;

public class Handshake {
  public final String uname;
  public final String platform;
  public final String winVer;
  public final String javaVersion;

  public Handshake(String uname, String platform, String winVer, String javaVersion) {
    if (uname == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }
    if (platform == null) { throw new IllegalArgumentException("Parameter 2 must not be null"); }
    if (winVer == null) { throw new IllegalArgumentException("Parameter 3 must not be null"); }
    if (javaVersion == null) { throw new IllegalArgumentException("Parameter 4 must not be null"); }
    this.uname = uname;
    this.platform = platform;
    this.winVer = winVer;
    this.javaVersion = javaVersion;
  }

  /**
   * The hash comes from Object.hashCode, which is not overridden here, so two instances with equal
   * fields print different prefixes.
   */
  @Override public String toString() {
    return "Handshake@" + Integer.toHexString(hashCode()) + "{myUname='" + uname + "', myPlatform='" + platform +
        "', myWinVer='" + winVer + "', myJavaVersion='" + javaVersion + "'" + '}';
  }
}
