/*
 * Immutable pair of a request URL and the license-server host it belongs to. A null host means the
 * URL was built from the default site URL rather than a configured server; getHost then falls back
 * to siteUrl("") for display.
 */
package com.alvero.license;

import com.alvero.ui.SiteUrls;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LicenseEndpoint {
  public final String url;
  @Nullable public final String host;

  public LicenseEndpoint(@NotNull String url, @Nullable String host) {
    if (url == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.url = url;
    this.host = host;
  }

  @NotNull
  public LicenseEndpoint withQuery(@NotNull String query) {
    if (query == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Joins with "?", so the url must not already carry a query string.
    LicenseEndpoint e = new LicenseEndpoint(this.url + "?" + query, this.host);
    if (e == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return e;
  }

  @NotNull
  public String getHost() {
    String s = this.host != null ? this.host : SiteUrls.siteUrl("");
    if (s == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return s;
  }
}
