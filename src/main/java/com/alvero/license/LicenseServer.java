/*
 * Client side of the license web service: it builds endpoints, POSTs form-encoded queries,
 * interprets replies and falls back to dialogs when automatic contact fails. Every request goes
 * through openPostConnection. Endpoints come from endpointFor, which uses a ServerAddress's
 * serverUrl when present and otherwise the default site URL. Activation and locking delegate to
 * ActivationResult, while unlock, update, alive and detach share buildQuery, so they send the
 * token, host id, activation value and product code in one shape. Reply bodies are logged only
 * after maskSensitiveSection has cut out the span between its two markers.
 */
package com.alvero.license;

import com.alvero.Natives;
import com.alvero.ProfilerConfig;
import com.alvero.setup.AgentLocator;
import com.alvero.setup.PropertyException;
import com.alvero.setup.PropertyFile;
import com.alvero.ui.DesktopUtils;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.ProgressDialog;
import com.alvero.ui.SiteUrls;
import com.alvero.ui.SwingUtils;
import com.alvero.util.Dialogs;
import com.alvero.util.FileUtils2;
import com.alvero.util.Log;
import com.alvero.util.Result;
import com.alvero.util.StringUtils;
import com.alvero.util.UnexpectedValueException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LicenseServer {
  /**
   * OK_RESULT is compared exactly; the two error results are matched as prefixes of the result
   * value.
   */
  private static final String OK_RESULT = "ok";
  private static final String INTERNAL_ERROR_RESULT = "internal_error";
  private static final String ACTIVATION_ERROR_RESULT = "activation_error";

  /**
   * activate turns this sentinel into null; lock returns whatever performActivation gives.
   */
  public static final String USER_CONTINUED_MANUALLY = "user_continued_manually";

  /**
   * @return either a token string or null
   */
  @Nullable
  public static String activate(@NotNull ServerAddress serverAddr) {
    if (serverAddr == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    String token = performActivation(serverAddr, false, "Activating...", "Activation could not be performed automatically");
    if (USER_CONTINUED_MANUALLY.equals(token)) {
      token = null;
    }
    return token;
  }

  public static String lock(@NotNull ServerAddress serverAddr) {
    if (serverAddr == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return performActivation(serverAddr, true, "Locking License...", "Locking could not be performed automatically");
  }

  private static String performActivation(@NotNull ServerAddress serverAddr, boolean locked, @NotNull String progressMessage,
                                          @NotNull String expectedErrorMessage) {
    if (serverAddr == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (progressMessage == null) throw new IllegalArgumentException("Parameter 3 must not be null");
    if (expectedErrorMessage == null) throw new IllegalArgumentException("Parameter 4 must not be null");
    ActivationResult result = new ActivationResult(serverAddr, locked, progressMessage);
    // An ok reply wins. After that, the server's own error text is shown, and only then is the
    // failure treated as a connection problem.
    if (result.payload != null) return result.payload;
    if (result.errorMessage != null) {
      Dialogs.showInfo(result.errorMessage);
      return null;
    }
    // A configured license server gets a plain info dialog, with no manual link.
    if (serverAddr.serverUrl != null) {
      Dialogs.showInfo("License cannot be obtained from the license server: " +
        result.failureReason);
      return null;
    }
    // Reached only when serverUrl is null, so requestUrl.host is null here and showConnectionError
    // shows just the manual link.
    showConnectionError(expectedErrorMessage + ": " + result.failureReason, result.requestUrl);
    return null;
  }

  @NotNull
  public static String urlEncode(@NotNull String str) {
    if (str == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    String s;
    try {
      // URLEncoder writes spaces as "+", which requestUpgrade relies on below. The checked
      // encoding exception is rethrown unchecked.
      s = URLEncoder.encode(str, ProfilerConfig.UTF8_CHARSET.name());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    if (s == null) throw new IllegalStateException("Method must not return null");
    return s;
  }

  @NotNull
  public static HttpURLConnection openPostConnection(@NotNull String url, @NotNull String query) throws IOException {
    if (url == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (query == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    URL netUrl = new URL(url);
    // -1 means the URL names no explicit port, so it passes; a port such as 70000 fails before any
    // connection is opened.
    int port = netUrl.getPort();
    if (port != -1 && (port <= 0 || port > 65535)) {
      throw new IOException("Port out of range: " + port);
    }
    HttpURLConnection c = (HttpURLConnection) netUrl.openConnection();
    c.setUseCaches(false);
    c.setDoOutput(true);
    // Connect timeout is five seconds.
    c.setConnectTimeout(5 * 1000);
    c.setRequestMethod("POST");
    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    byte[] bytes = StringUtils.toBytes(query);
    // The length comes from the same byte array that is written, so the header matches the body.
    c.setRequestProperty("Content-Length", Integer.toString(bytes.length));
    // The body is written and the stream closed before returning; the caller reads the response
    // and must disconnect.
    try (DataOutputStream out = new DataOutputStream(c.getOutputStream())) {
      out.write(bytes, 0, bytes.length);
      out.flush();
    }
    return c;
  }

  private static void showConnectionError(@NotNull String errorMessage, @NotNull LicenseEndpoint endpoint) {
    if (errorMessage == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (endpoint == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    // host is non-null only for endpoints built from a configured serverUrl, as unlock's endpoint
    // can be; then the administrator notice is shown before the manual link.
    if (endpoint.host != null) {
      Dialogs.showChoiceDialog(
        "<html>\n" +
          "Cannot connect to the license server at " + endpoint.host + "<br/>\n" +
          "<br/>\n" +
          "Please contact your license administrator to ensure the license server is up and running.</html>",
        "Sampleware Java Profiler 2019.1-b117", new String[] {"Cancel"}, 0, null
      );
    }
    showManualLinkDialog(errorMessage + ".", endpoint.url);
  }

  private static void showManualLinkDialog(@NotNull String errorMessage, @NotNull String url) {
    if (errorMessage == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (url == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    FormBuilder form = new FormBuilder(1);
    form.addRowSpanningText(errorMessage);
    form.addBlankRow();
    form.addRowSpanningText("To continue, manually open this link in a web browser:");
    form.addSmallSpacer();
    JTextArea text = SwingUtils.createDefaultTextArea();
    text.setEditable(false);
    text.setLineWrap(true);
    // "&copy_url=1" is joined with "&", so the URL must already have a query; every caller passes
    // one.
    SwingUtils.setTextAndReveal(text,
      url +
      "&copy_url=1"
    );
    JScrollPane scroller = new JScrollPane(text);
    scroller.setPreferredSize(new Dimension(200, 100));
    form.addVerticalRowSpanning(scroller);
    Dialogs.showComponentDialogWithDefaults(form.createPanel(), "Sampleware Java Profiler 2019.1-b117", new String[] {"OK"}, 0, null, null, false, text);
  }

  public static boolean unlock(@NotNull License2 license) {
    if (license == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    Result result = new Result();
    // The detach call runs inside the progress dialog; its boolean comes back through the Result
    // holder.
    new ProgressDialog("Connecting the License Server...", 0, p -> {
      p.setIndeterminate(true);
      result.set(detach(license));
    });
    if (result.get()) {
      return true;
    }
    // The manual link is the detach endpoint with the same query that detach sends.
    showConnectionError("Unlock could not be performed automatically", detachEndpoint().withQuery(buildQuery(license)));
    return false;
  }

  /**
   * Returns a ServerResponse for ok and activation_error replies, and null for a connection
   * failure, an unparsable reply, an internal error or any other status.
   */
  @Nullable
  public static ServerResponse fetchUpdate(@NotNull License2 license) {
    if (license == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // The endpoint follows the stored key's server address, not the license passed in.
    String url = serverEndpoint("/m/update").url;
    String query = buildQuery(license);
    IOException ioe = null;
    String data = null;
    int code = 0;
    try {
      HttpURLConnection c = openPostConnection(url, query);
      try {
        code = c.getResponseCode();
        try (BufferedInputStream in = new BufferedInputStream(c.getInputStream())) {
          byte[] bytes = FileUtils2.readAllBytes(in);
          data = StringUtils.fromBytes(bytes);
        }
      } finally {
        c.disconnect();
      }
    } catch (IOException e) {
      ioe = e;
    }
    // Ensures logging and parsing get a string even when no body was read.
    data = StringUtils.nullToEmpty(data);
    ServerAddress serverAddress = LicenseManager.getServerAddress(LicenseManager.getLicenseData(license));
    Log.info("LWS-update:" + buildLogMessage(serverAddress, code, data));
    if (ioe != null) {
      Log.info("LWS-update: error", ioe);
      return null;
    }
    String status;
    String payload;
    try {
      PropertyFile f = PropertyFile.parse(data);
      status = f.getNonEmpty("result");
      payload = f.getRequired("payload");
    } catch (PropertyException e) {
      Log.error("response could not be parsed: \"" + maskSensitiveSection(data) + "\"", e);
      return null;
    }
    if (status.equals(OK_RESULT)) {
      return new ServerResponse(true, payload);
    }
    if (status.startsWith(ACTIVATION_ERROR_RESULT)) {
      return new ServerResponse(false, payload);
    }
    if (status.startsWith(INTERNAL_ERROR_RESULT)) {
      Log.info("LWS-update: error: server reported internal error: " + payload);
    } else {
      Log.info("LWS-update: error: unexpected response from server: " + maskSensitiveSection(data));
    }
    return null;
  }

  @NotNull
  private static String maskSensitiveSection(@NotNull String serverJson) {
    if (serverJson == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Keeps both markers and replaces what lies between them. For example, "xAM123MAy" becomes
    // "xAM...y". Text with no opening or closing marker is returned unchanged, and for "AMA" the
    // markers overlap, giving "AM...".
    int keyStart = serverJson.indexOf("AM");
    if (keyStart == -1) return serverJson;
    int keyEnd = serverJson.indexOf("MA", keyStart);
    if (keyEnd == -1) return serverJson;
    String s = serverJson.substring(0, keyStart + "AM".length()) + "..." + serverJson.substring(keyEnd + "MA".length());
    if (s == null) throw new IllegalStateException("Method must not return null");
    return s;
  }

  public static void sendAlive(@NotNull License2 license) {
    if (license == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // The reachability result is discarded.
    isResponding(license, serverEndpoint("/m/ls-alive"));
  }

  public static boolean detach(@NotNull License2 license) {
    if (license == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return isResponding(license, detachEndpoint());
  }

  private static LicenseEndpoint detachEndpoint() {
    LicenseEndpoint endpoint = serverEndpoint("/m/ls-detach");
    if (endpoint == null) throw new IllegalStateException("Method must not return null");
    return endpoint;
  }

  @NotNull
  private static String buildQuery(@NotNull License2 license) {
    if (license == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    String s = "t=" + urlEncode(license.getToken()) +
      "&h=" + urlEncode(Natives.getHostId()) +
      "&a=" + license.activationValue +
      "&p=" + License.getProductCode();
    if (s == null) throw new IllegalStateException("Method must not return null");
    return s;
  }

  /**
   * True only for HTTP 200; any other code or any IOException yields false.
   */
  private static boolean isResponding(@NotNull License2 license, @NotNull LicenseEndpoint endpoint) {
    if (license == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (endpoint == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    final String query = buildQuery(license);
    try {
      HttpURLConnection c = openPostConnection(endpoint.url, query);
      try {
        int code = c.getResponseCode();
        return code == HttpURLConnection.HTTP_OK;
      } finally {
        c.disconnect();
      }
    } catch (IOException e) {
      return false;
    }
  }

  @NotNull
  static LicenseEndpoint endpointFor(@Nullable ServerAddress serverAddress, @NotNull final String path) {
    if (path == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    // Rejects a path such as "m/x"; the empty path is allowed and yields the bare base.
    if (!path.startsWith("/") && !path.isEmpty()) throw new UnexpectedValueException(path);
    LicenseEndpoint e;
    if (serverAddress != null && serverAddress.serverUrl != null) {
      e = new LicenseEndpoint(serverAddress.serverUrl + path, serverAddress.serverUrl);
    } else {
      e = new LicenseEndpoint(SiteUrls.siteUrl(path), null);
    }
    if (e == null) throw new IllegalStateException("Method must not return null");
    return e;
  }

  @NotNull
  private static LicenseEndpoint serverEndpoint(@NotNull String path) {
    if (path == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // The address is re-read from the stored key on each call.
    final ServerAddress address = LicenseManager.readNotEvalKey();
    return endpointFor(address, path);
  }

  @NotNull
  static String buildLogMessage(@Nullable ServerAddress serverAddr, int statusCode, @NotNull String data) {
    if (data == null) throw new IllegalArgumentException("Parameter 3 must not be null");
    final String res = (serverAddr != null && serverAddr.serverUrl != null ? (" shls=" + serverAddr.serverUrl) : "") +
      " code=" + statusCode +
      " text: " + LicenseServer.maskSensitiveSection(data);
    if (res == null) throw new IllegalStateException("Method must not return null");
    return res;
  }

  public static void requestEvaluationKey() {
    Result hasConnectionRef = new Result();
    new ProgressDialog("Connecting the License Server...", 0, p -> {
      p.setIndeterminate(true);
      hasConnectionRef.set(canReachServer());
    });
    // The boolean returned by loading the current platform's key decides whether
    // advancedPlatform=true is added.
    boolean isAdvancedPlatform = LicenseManager.loadLicenseFromKey(AgentLocator.getCurrentPlatform().getKey());
    final String url =
      SiteUrls.siteUrl("/eval?id=" + urlEncode(Natives.getEvalID()) + "&m=" + urlEncode(Natives.getHostName())) +
        "&u=" + urlEncode(String.valueOf(System.getProperty("user.name"))) + (isAdvancedPlatform ? "&advancedPlatform=true" : "");
    if (hasConnectionRef.get()) {
      DesktopUtils.openUrl(url);
    } else {
      showManualLinkDialog("Cannot automatically connect to Sampleware server to request evaluation key.", url);
    }
  }

  public static void requestUpgrade(@NotNull License license) {
    String token = license.getToken();
    // Encoded "+" for spaces becomes "%20"; a literal "+" is already "%2B". For example, a token
    // "a b+c" encodes to "a+b%2Bc" and ends as "a%20b%2Bc".
    final String url = SiteUrls.siteUrl("/purchase/upgrade.jsp") + "?key=" + urlEncode(token).replace("+", "%20");
    Result hasConnectionRef = new Result();
    new ProgressDialog("Connecting the License Server...", 0, p -> {
      p.setIndeterminate(true);
      hasConnectionRef.set(canReachServer());
    });
    if (hasConnectionRef.get()) {
      DesktopUtils.openUrl(url);
    } else {
      showManualLinkDialog("Cannot automatically connect to Sampleware server.", url);
    }
  }

  /**
   * Sends an empty POST to /m/ping. Any response code counts as reachable, and any Throwable
   * counts as unreachable.
   */
  private static boolean canReachServer() {
    try {
      HttpURLConnection c = openPostConnection(SiteUrls.siteUrl("/m/ping"), "");
      try {
        c.getResponseCode();
      } finally {
        c.disconnect();
      }
    } catch (Throwable ignore) {
      return false;
    }
    return true;
  }
}
