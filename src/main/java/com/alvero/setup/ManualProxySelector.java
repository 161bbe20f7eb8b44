/*
 * Routes HTTP and HTTPS connections through the proxy settings held by ProxyConfig and hands every
 * other scheme to the selector it wraps. ProxyConfig.install registers it as the JVM default and
 * passes the previous default in as the delegate. Settings are read anew on each select call, so a
 * later ProxyConfig.configure takes effect without reinstalling.
 */
package com.alvero.setup;

import com.alvero.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

class ManualProxySelector extends ProxySelector {

  /**
   * Previous default selector; when null, URIs that are not HTTP or HTTPS get a direct connection.
   */
  private final ProxySelector delegate;

  public ManualProxySelector(ProxySelector delegate) {
    this.delegate = delegate;
  }

  @Override
  public List<Proxy> select(URI uri) {
    if (uri == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String scheme = uri.getScheme();
    if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
      if (!ProxyConfig.isManualProxy()) {
        return noProxyList();
      }
      try {
        // A port outside 0..65535 makes this constructor throw, and the catch below then logs it
        // and falls back to a direct connection.
        InetSocketAddress address = new InetSocketAddress(ProxyConfig.getProxyHost(), ProxyConfig.getProxyPort());
        return Collections
            .singletonList(new Proxy(ProxyConfig.isSocksProxy() ? Proxy.Type.SOCKS : Proxy.Type.HTTP,
                address));
      } catch (Exception ex) {
        Log.error(ex);
        return noProxyList();
      }
    }
    return (delegate != null) ? delegate.select(uri) : noProxyList();
  }

  private static List<Proxy> noProxyList() {
    List<Proxy> result = Collections.singletonList(Proxy.NO_PROXY);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @Override
  public void connectFailed(URI uri, SocketAddress address, IOException ex) {
    // Only logs; later select calls still return the same proxy.
    Log.error(new Exception("Failed to connect to " + uri + " using proxy " + address, ex));
  }
}
