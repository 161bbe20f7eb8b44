package com.alvero.util;

import java.net.InetAddress;

/**
 * The address this machine's profiler parts reach each other at: the loopback address, as text.
 */
public final class Hosts {
  private Hosts() {
  }

  public static String getLoopbackAddress() {
    return InetAddress.getLoopbackAddress().getHostAddress();
  }

  public static String localHost() {
    return getLoopbackAddress();
  }

  public static String getLocalHost() {
    return getLoopbackAddress();
  }

  /** The host a local agent is connected at. */
  public static String getDefaultHost() {
    return getLoopbackAddress();
  }
}
