/*
 * Keeps the manual-proxy choice, host, port and SOCKS flag in stored preferences, and reads proxy
 * credentials from configuration properties. install applies them to the JVM's networking through
 * a selector and an authenticator. configure writes the settings, and because ManualProxySelector
 * and ProxyAuthenticator query these getters on each connection, new values need no reinstall.
 * install decides once whether to register the authenticator, based on whether a user or password
 * is set at that moment.
 */
package com.alvero.setup;

import com.alvero.settings.BooleanPreference;
import com.alvero.settings.IntPreference;
import com.alvero.settings.StringPreference;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.util.Log;

import java.net.Authenticator;
import java.net.ProxySelector;

public class ProxyConfig {

  private static final BooleanPreference manualProxy = new BooleanPreference("y-proxy-manual", false);
  private static final StringPreference proxyHost = new StringPreference("y-proxy-host");
  /**
   * Port 80 is used when no port was stored.
   */
  private static final IntPreference proxyPort = new IntPreference("y-proxy-port", 80);
  private static final BooleanPreference socksProxy = new BooleanPreference("y-proxy-socks", false);

  public static String getProxyHost() {
    String result = proxyHost.getValue();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public static int getProxyPort() {
    return proxyPort.getValue();
  }

  public static boolean isSocksProxy() {
    return socksProxy.getValue();
  }

  static String getProxyUser() {
    // Whitespace is trimmed, so a user made only of spaces counts as empty and does not enable
    // authentication.
    String result = ConfigProperties.getString("yk.proxy.user", "").trim();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  static String getProxyPassword() {
    String result = ConfigProperties.getString("yk.proxy.password", "").trim();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public static boolean isManualProxy() {
    return manualProxy.getValue();
  }

  public static void configure(boolean manual, String host, int port, boolean socksProxy) {
    if (host == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    ProxyConfig.manualProxy.setValue(manual);
    ProxyConfig.proxyHost.setValue(host);
    ProxyConfig.proxyPort.setValue(port);
    ProxyConfig.socksProxy.setValue(socksProxy);
  }

  public static void install() {
    // Wraps the current default so other schemes keep their earlier routing; a second install
    // wraps the first ManualProxySelector in another.
    ProxySelector.setDefault(new ManualProxySelector(ProxySelector.getDefault()));

    // Either value being non-empty is enough; with only a password set, the user name sent is the
    // empty string.
    boolean useAuth = !getProxyUser().isEmpty() || !getProxyPassword().isEmpty();
    if (useAuth) {
      Log.info("Proxy is configured to use password authentication");
      Authenticator.setDefault(new ProxyAuthenticator());
    }
  }
}
