/*
 * Answers authentication requests with the configured proxy user and password only when a proxy
 * asks and its host and port match the ProxyConfig settings; every other request gets null.
 */
package com.alvero.setup;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

final class ProxyAuthenticator extends Authenticator {
  @Override
  protected PasswordAuthentication getPasswordAuthentication() {
    if ((getRequestorType() == RequestorType.PROXY)
        && (getRequestingPort() == ProxyConfig.getProxyPort()
            && getRequestingHost().equalsIgnoreCase(ProxyConfig.getProxyHost()))) {
      return new PasswordAuthentication(ProxyConfig.getProxyUser(), ProxyConfig.getProxyPassword().toCharArray());
    }
    return null;
  }
}
