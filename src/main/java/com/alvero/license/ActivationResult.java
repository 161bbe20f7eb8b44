/*
 * Performs one activation or lock request against the license server while the object is being
 * constructed, and keeps the outcome in its final fields. The constructor builds a form-encoded
 * query and POSTs it through LicenseServer.openPostConnection, optionally inside a progress
 * dialog. It then logs the masked reply and parses it as a property file with result and payload
 * keys. Each path leaves at most one of payload, errorMessage and failureReason non-null, which is
 * how LicenseServer.performActivation chooses between returning a token, showing the server's
 * message and showing a connection error.
 */
package com.alvero.license;

import com.alvero.Natives;
import com.alvero.setup.ProxyConfig;
import com.alvero.setup.PropertyException;
import com.alvero.setup.PropertyFile;
import com.alvero.ui.ProgressDialog;
import com.alvero.util.FileUtils2;
import com.alvero.util.Log;
import com.alvero.util.ObjectRef;
import com.alvero.util.PortHolder;
import com.alvero.util.StringUtils;
import com.alvero.util.TypedStringHolder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

public final class ActivationResult {
  @Nullable public final String payload;
  @Nullable public final String errorMessage;
  @Nullable public final String failureReason;
  /**
   * The endpoint URL with the query appended. The request itself sends the query as the POST body;
   * this combined form is what the manual-link dialog shows.
   */
  public final LicenseEndpoint requestUrl;

  public ActivationResult(@NotNull ServerAddress serverAddr, boolean locked, @Nullable String progressMessage) {
    if (serverAddr == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    LicenseEndpoint endpoint = LicenseServer.endpointFor(serverAddr, "/m/activate");
    final String proxyName =
      !ProxyConfig.isManualProxy()
      ? "no"
      : (ProxyConfig.isSocksProxy() ? "SOCKS" : "HTTP");
    // Values that may hold arbitrary text go through urlEncode. r is the support cutoff date in
    // epoch milliseconds, and l=1 is added only for a lock. If the user.name property is unset,
    // urlEncode rejects the null with IllegalArgumentException.
    String query =
      "t=" + LicenseServer.urlEncode(serverAddr.host) +
        (locked ? "&l=1" : "") +
        '&' + "h=" + LicenseServer.urlEncode(Natives.getHostId()) +
        '&' + "n=" + LicenseServer.urlEncode("Sampleware Java Profiler 2019.1-b117") +
        '&' + "p=" + License.getProductCode() +
        '&' + "r=" + License.getSupportCutoffDate().getTime() +
        '&' + "q=" + Natives.getPid() +
        '&' + "m=" + LicenseServer.urlEncode(Natives.getHostName()) +
        '&' + "u=" + LicenseServer.urlEncode(System.getProperty("user.name")) +
        '&' + "proxy=" + proxyName;
    this.requestUrl = endpoint.withQuery(query);
    // The lambda cannot assign locals, so its results travel back through these mutable holders.
    ObjectRef<IOException> fail = new ObjectRef<>();
    TypedStringHolder s = new TypedStringHolder();
    PortHolder code = new PortHolder();
    Runnable runnable = () -> {
      try {
        HttpURLConnection c = LicenseServer.openPostConnection(endpoint.url, query);
        try {
          code.set(c.getResponseCode());
          try (BufferedInputStream in = new BufferedInputStream(c.getInputStream())) {
            s.setValue(StringUtils.fromBytes(FileUtils2.readAllBytes(in)));
          }
        } finally {
          // Runs in finally, so the connection is released even when reading the body throws.
          c.disconnect();
        }
      } catch (IOException e) {
        // Only IOException is captured; any other exception propagates out of run().
        fail.setValue(e);
      }
    };
    // Both branches run the same request and fill the same holders, which the rest of the
    // constructor reads.
    if (progressMessage != null) {
      new ProgressDialog(progressMessage, 0, p -> {
        p.setIndeterminate(true);
        runnable.run();
      });
    } else {
      runnable.run();
    }
    String response = StringUtils.nullToEmpty(s.getValue());
    // Logged before the failure check, so a failed connection still records whatever code and text
    // were captured.
    Log.info("LWS-activate: " + LicenseServer.buildLogMessage(serverAddr, code.get(), response));
    if (fail.isSet()) {
      Log.info("LWS-activate: exception", fail.getValue());
      // The host is the address's serverUrl when it has one, otherwise siteUrl("").
      this.failureReason = "cannot connect to " + LicenseServer.endpointFor(serverAddr, "").getHost();
      this.payload = null;
      this.errorMessage = null;
      return;
    }
    String status;
    String payload;
    try {
      // A reply without result or payload raises PropertyException and is reported as unparsable.
      PropertyFile f = PropertyFile.parse(response);
      status = f.getNonEmpty("result");
      payload = f.getRequired("payload");
    } catch (PropertyException e) {
      Log.error(e);
      this.payload = null;
      this.failureReason = "response cannot be parsed";
      this.errorMessage = null;
      return;
    }
    if (status.equals("ok")) {
      this.payload = payload;
      this.failureReason = null;
      this.errorMessage = null;
    } else {
      this.payload = null;
      // Prefix matches, so a status that starts with internal_error and carries more text still
      // counts; the server payload is shown under a fixed heading.
      if (status.startsWith("internal_error")) {
        errorMessage = "Activation failed due to a service error.\n" + "\n" + payload;
        this.failureReason = null;
      } else if (status.startsWith("activation_error")) {
        errorMessage = "Activation failed.\n" + "\n" + payload;
        this.failureReason = null;
      } else {
        this.failureReason = "invalid response";
        this.errorMessage = null;
      }
    }
  }
}
