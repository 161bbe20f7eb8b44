/*
 * Checks a remote XML description for a newer build and drives the update notification through its
 * states. fetchUpdateResult downloads and parses the description and turns it into one
 * UpdateResult: failed check, malformed, up to date, or available with a platform URL, size and
 * SHA-256 read from companion files. checkForUpdates runs this at most once per day on a daemon
 * thread and shows only available updates, while checkForUpdatesNow runs it under a progress
 * dialog and reports every outcome. presentResult stores the result in currentResult and replaces
 * the earlier update notification on the event thread; downloads and failures feed back into that
 * same state.
 */
package com.alvero.ui;

import com.alvero.ProfilerConfig;
import com.alvero.license.LicenseManager;
import com.alvero.setup.AgentLocator;
import com.alvero.setup.Version;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.settings.StringPreference;
import com.alvero.settings.Workspace;
import com.alvero.deadlock.Formats;
import com.alvero.ui.laf.ButtonUI2;
import com.alvero.n.notification.NotificationKind;
import com.alvero.n.notification.NotificationManager;
import com.alvero.n.notification.NotificationModel;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;
import com.alvero.util.FileUtils2;
import com.alvero.util.Log;
import com.alvero.util.ObjectRef;
import com.alvero.util.StringUtils;
import com.alvero.util.UnexpectedValueException;
import com.alvero.util.XmlElements;

import java.awt.EventQueue;
import java.awt.Insets;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Facility for checking and automatically downloading updates.
 */
public final class UpdateManager {
  /**
   * Read once at class load; when false, the version comparison is skipped and any valid
   * description with an update element counts as an available update.
   */
  private static final boolean checkVersionEnabled = ConfigProperties.getBoolean("yjp.updater.check.version", true);

  @NotNull
  static final String updatesUrl;

  static {
    if (LicenseManager.getCurrent() == null) Asserts.fail();

    // The URL carries the install key in the file name and the running version as the build query
    // parameter.
    updatesUrl = SiteUrls.siteUrl("/updates_" + UpdateInstaller.INSTALL_KEY + ".xml?build=" + Version.getVersionString());

    Log.info("UPDATES_URL: " + updatesUrl);
  }

  /**
   * Serves only as an identity tag: showNotification stores it as a model property, and
   * removeUpdateNotifications dismisses exactly the models carrying it, leaving other
   * notifications alone.
   */
  private static final Object lock = new Object();

  /**
   * Holds the date of the last automatic check; empty means no check yet, or a reset done by
   * fillAvailableUpdate.
   */
  @NotNull
  private static final StringPreference lastCheckSetting = new StringPreference("yjp.last.update.check");

  /**
   * Sentinel reason returned by findWriteAccessProblem; fillAvailableUpdate compares against it to
   * show the macOS bundle message instead of the raw reason.
   */
  @NotNull
  static final String NOT_MAC_APP_REASON = "not_a_mac_app_reason";

  /**
   * The latest presented result, written from background threads and read by the download action
   * and fetchUpdateResult; reportFailure sets it back to null.
   */
  static UpdateResult currentResult;

  /**
   * Returns null when the install tree can be updated in place. Otherwise it returns a reason: the
   * sentinel for a macOS install outside an .app bundle, or a message naming the first path that
   * is not writable. The directory itself is checked first, and only when it is writable is the
   * whole tree walked.
   */
  private static String findWriteAccessProblem() {
    final File dir = AgentLocator.getInstallDir();

    File need;

    // Example: on macOS a directory path ending in "X.app/Contents/Resources/" passes, and any
    // other path is rejected before write access is checked.
    if (ProfilerConfig.isMacOs && !FileUtils2.directoryPath(dir).endsWith(".app/Contents/Resources/")) {
      return NOT_MAC_APP_REASON;
    }

    if (!dir.canWrite()) {
      need = dir;
    } else {
      try {
        final ObjectRef<File> result = new ObjectRef<File>();
        FileUtils2.walkFiles(dir, new WriteAccessListener(result));
        need = result.getValue();
      } catch (IOException e) {
        Log.error(e);
        return "no access to " + FileUtils2.canonicalPath(dir) + " (an I/O error occurred)";
      }
    }

    return need != null ? "no write access to " + FileUtils2.canonicalPath(need) : null;
  }

  /**
   * Never returns null. Each step returns early with the first problem found, and the size and
   * checksum files are fetched only once a platform URL exists.
   */
  @NotNull
  private static UpdateResult fetchUpdateResult() {
    // While a download is running or finished, the stored state is returned unchanged, so a new
    // check cannot replace it.
    if (currentResult instanceof DownloadedResult || currentResult instanceof DownloadProgressResult) {
      return currentResult;
    }

    byte[] xmlBytes;
    try {
      xmlBytes = UpdateInstaller.readBytes(updatesUrl);
    } catch (IOException e) {
      return new CheckFailedResult(e);
    }

    Document doc;
    try {
      // the description comes from the network: do not resolve external entities
      final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      factory.setExpandEntityReferences(false);
      doc = factory.newDocumentBuilder()
                   .parse(new ByteArrayInputStream(xmlBytes));
    } catch (Throwable e) {
      // Any parse failure, including errors, becomes a malformed result that logs the raw bytes.
      return new MalformedResult(xmlBytes);
    }

    Element docElem = doc.getDocumentElement();
    Element element = XmlElements.findChild(docElem, "update");
    //noinspection VariableNotUsedInsideIf
    if (element == null) {
      return new MalformedResult(xmlBytes);
    }

    String remoteVersion;
    try {
      // Only a NumberFormatException is turned into a malformed result here; anything else thrown
      // propagates to the caller.
      remoteVersion = XmlElements.getRequiredAttribute(element, "app_version_as_3_numbers");
    } catch (NumberFormatException e) {
      return new MalformedResult(xmlBytes);
    }
    Version remoteVersion2 = new Version(remoteVersion);
    if (!remoteVersion2.isValid()) {
      return new MalformedResult(xmlBytes);
    }
    // With checking enabled, a source build counts as up to date only when no site is configured.
    // A release build counts as up to date when compareVersion of the current version against the
    // remote one is zero or more, for example when both are equal.
    if (checkVersionEnabled) {
      if (Version.isSourceBuild()) {
        if (SiteUrls.isSiteUnset()) {
          return new UpToDateResult();
        }
      } else if (Version.CURRENT_VERSION.compareVersion(remoteVersion2) >= 0) {
        return new UpToDateResult();
      }
    }

    String url;
    {
      {
        // Platforms are tried in order, and the first matching child of the root element wins, so
        // Linux prefers a "linux" entry and falls back to "zip"; an unknown OS gets no URL.
        final String[] platforms;
        if (ProfilerConfig.isWindows) {
          platforms = new String[] { "windows" };
        } else if (ProfilerConfig.isMacOs) {
          platforms = new String[] { "mac" };
        } else if (ProfilerConfig.isLinux) {
          platforms = new String[] { "linux", "zip" };
        } else if (ProfilerConfig.isSunOs) {
          platforms = new String[] { "solaris", "zip" };
        } else if (ProfilerConfig.isFreeBsd) {
          platforms = new String[] { "freebsd", "zip" };
        } else if (ProfilerConfig.isAix) {
          platforms = new String[] { "aix", "zip" };
        } else if (ProfilerConfig.isHpUx) {
          platforms = new String[] { "hpux", "zip" };
        } else {
          platforms = null;
        }

        String rel = null;
        if (platforms != null) {
          for (String platform : platforms) {
            Element platformElement = XmlElements.findChild(docElem, platform);
            if (platformElement != null) {
              rel = StringUtils.normalizeUrl(platformElement.getAttribute("url"));
              break;
            }
          }
        }
        url = rel;
      }
    }

    String xml;
    try {
      xml = XmlElements.toXml(element);
    } catch (Exception e) {
      Log.error(e);
      return new MalformedResult(xmlBytes);
    }

    // Without a platform URL the update is still reported, but with no download data, so
    // fillAvailableUpdate adds neither a button nor a block message.
    if (url == null) {
      return new UpdateAvailableResult(xml, null, null, 0);
    }
    url = UpdateInstaller.resolvePath(url);

    int size;
    try {
      // The size comes from the companion file at url + ".size". A null parse result, zero or a
      // negative value makes the description malformed; for example, a file containing 1048576
      // gives size 1048576.
      final Integer sizeNum = StringUtils.parseIntOrNull(StringUtils.bytesToString(UpdateInstaller.readBytes(url + ".size")));
      if (sizeNum == null || sizeNum <= 0) return new MalformedResult(xmlBytes);
      size = sizeNum;
    } catch (IOException e) {
      Log.error(e);
      return new CheckFailedResult(e);
    }

    String sha256;
    try {
      // The expected checksum is read from url + ".sha256" and passed through stripWhitespace
      // before it is stored.
      sha256 = StringUtils.stripWhitespace(StringUtils.bytesToString(UpdateInstaller.readBytes(url + ".sha256")));
    } catch (IOException e) {
      Log.error(e);
      return new CheckFailedResult(e);
    }

    return new UpdateAvailableResult(xml, url, sha256, size);
  }

  private static void showNotification(@NotNull final NotificationModel model) {
    // Tags the model so removeUpdateNotifications can find it later.
    model.putProperty(lock, lock);
    NotificationManager.getInstance().show(model);
  }

  /**
   * A recorded installer failure takes precedence and is shown instead of a check. Otherwise the
   * check runs at most once per day, and the date is saved before the thread starts, so a failed
   * check is not repeated that day. Only an available update produces a notification; every other
   * outcome is dropped silently.
   */
  public static void checkForUpdates() {
    final String updateFailure = UpdateInstaller.failureReason;
    if (updateFailure != null) {
      final NotificationModel model = new NotificationModel(NotificationKind.DANGER);
      model.setMessage("<b>Automatic update failed</b>. Reason:\n" + updateFailure
                     + "\nPlease manually download the latest build from the web site.");
      showNotification(model);
      return;
    }

    if (!ConfigProperties.getBoolean("yk.check.updates", true)) return;
    // An empty updates URL turns automatic checking off.
    if (updatesUrl.isEmpty()) return;

    String today = Formats.formatIsoDate(System.currentTimeMillis());
    String lastCheckDate = lastCheckSetting.getValue();
    if (!lastCheckDate.isEmpty()) {
      // Date strings are compared lexicographically, and a stored date equal to or after today
      // ends the call.
      if (lastCheckDate.compareTo(today) >= 0) return;
    }
    lastCheckSetting.setValue(today);
    Workspace.saveAllSafely();

    final Thread thread = new Thread(() -> {
      final UpdateResult result = fetchUpdateResult();

      if (!(result instanceof UpdateAvailableResult)) {
        return;
      }

      presentResult(result);
    }, "Updates checker");
    thread.setDaemon(true);
    thread.start();
  }

  private static void removeUpdateNotifications() {
    final NotificationManager manager = NotificationManager.getInstance();
    //noinspection OverlyLongLambda
    manager.getModels()
           .stream()
           .filter(model -> model.getProperty(lock) == lock)
           .forEach(manager::dismiss);
  }

  /**
   * Interactive check: runs fetchUpdateResult inside a cancelable progress dialog. Failures become
   * CleanupException messages for the user, and up to date becomes an info dialog; available,
   * in-progress and downloaded results are presented.
   */
  public static void checkForUpdatesNow() {
    if (Version.isSourceBuild() && SiteUrls.isSiteUnset()) {
      Dialogs.showInfo("Running from sources - no updates");
      return;
    }

    final ObjectRef<UpdateResult> ref = new ObjectRef<UpdateResult>();
    new ProgressDialog("Checking for Updates", ProgressDialog.FLAG_CANCELABLE, pi -> {
      ref.setValue(fetchUpdateResult());
    });

    UpdateResult value = ref.requireValue();

    if (value instanceof CheckFailedResult) {
      CheckFailedResult checkFailedResult = (CheckFailedResult)value;

      // A missing description file is reported apart from a general connection problem.
      if (checkFailedResult.isFileNotFound) {
        throw new CleanupException("Update description for version " + UpdateInstaller.INSTALL_KEY + " is missing" +
                                   " at " + SiteUrls.siteUrl("") + ""                                              +
                                   "\nPlease report to support@profiler-vendor.example");
      }
      throw new CleanupException("Cannot connect to " + SiteUrls.siteUrl("") + ""                                           +
                                 "\n"                                                                                       +
                                 "\nIf your machine is connected to the Internet via a proxy,"                               +
                                 "\nplease configure its setting via \"Settings | Proxy...\"");
    }

    if (value instanceof MalformedResult) {
      throw new CleanupException("Malformed update description received from " + SiteUrls.siteUrl("") +
                                 "\nPlease send the logs from " + new File(ProfilerConfig.yjpDir, "log").getAbsolutePath() +
                                 " to support@profiler-vendor.example");
    }

    if (value instanceof UpToDateResult) {
      Dialogs.showInfo("No updates are available at the moment");
      return;
    }

    presentResult(value);
  }

  /**
   * Adds content below the message only when there is something to act on: a download button when
   * the URL is usable, or an explanation when UpdateSource blocked it. The macOS sentinel gets a
   * fixed text. Other reasons get a path-randomization text on macOS 10.12 or later, or else a
   * text quoting the reason.
   */
  private static void fillAvailableUpdate(@NotNull UpdateAvailableResult ua,
                                          @NotNull NotificationModel model) {
    final String blockReason = ua.source.blockReason;

    if (ua.source.downloadUrl != null || blockReason != null) {
      FormBuilder fb = new FormBuilder();

      fb.addFixed(model.getComponent());

      if (NOT_MAC_APP_REASON.equals(blockReason)) {
        final HtmlPaneBuilder tp = new HtmlPaneBuilder();

        tp.withTextColor(model.getTextColor());
        tp.withLinkColor(model.getBackgroundColor());
        tp.withHtml("<html><br>This installation <b>cannot be updated automatically</b>, because<br>"                +
                    "it was not installed as a macOS application, but likely with<br>a generic cross platform ZIP archive." +
                    "<br><br><b>Please download and install the update manually</b>."                         +
                    "<br><br>To allow automatic updates in the future, please install" +
                    "<br>Example Profiler from the dedicated macOS bundle." +
                    "</html>");

        fb.addRowSpanning(tp.build())
          .weightX(1)
        ;
      } else if (blockReason != null) {
        final HtmlPaneBuilder tp = new HtmlPaneBuilder();

        tp.withTextColor(model.getTextColor());
        tp.withLinkColor(model.getBackgroundColor());

        if (isMacSierraOrNewer()) {
          tp.withHtml("<html><br><b>Important</b>: this installation cannot be updated automatically," +
                      "<br>due to Gatekeeper's path randomization introduced in macOS Sierra." +
                      "<br><br>To enable this and further updates, try to exit the application," +
                      "<br>move it to another directory via Finder, then start it again." +
                      "<br><br>If this doesn't help, please download and install the update manually." +
                      "<br>" +
                      "</html>");

          // reset timer for this update schedule
          lastCheckSetting.setValue("");
          Workspace.saveAllSafely();
        } else {
          tp.withHtml("<html><br><b>Important</b>: this installation cannot be updated automatically:" +
                      "<br>" + blockReason + ".<br><br><b>Please download and install the update manually</b>."+
                      "<br>" +
                      "<br>To allow automatic updates in the future, please install" +
                      "<br>" + "Example Profiler" + " under your regular user account," +
                      "<br>i.e. not as root, not with 'sudo'." +
                      "</html>");
        }

        fb.addRowSpanning(tp.build())
          .weightX(1)
        ;
      } else {
        // The label shows the size read from the companion .size file, formatted with
        // Formats.formatBytes.
        final JButton button = SwingUtil.button("Update (" + Formats.formatBytes(ua.size) + ")");
        button.setOpaque(false);
        ButtonUI2.style.apply(button, true);

        button.addActionListener(new UpdateDownloadAction());

        fb.addRowSpanning(button)
          .anchor(Anchor.CENTER)
          .insets(new Insets(Spacing.toPixels(1.4),
                             0,
                             0,
                             0));
      }

      final JPanel panel = fb.createPanel();
      panel.setOpaque(false);
      model.setComponent(panel);
    }
  }

  /**
   * Builds the progress pane and gives it to the result through a weak reference, so the refreshes
   * scheduled by downloadTo update this pane.
   */
  private static void fillDownloadProgress(@NotNull DownloadProgressResult dp,
                                           @NotNull NotificationModel model) {
    model.setText("Downloading Update");

    final HtmlPaneBuilder tp = new HtmlPaneBuilder();

    tp.withHtml(dp.getStatusText());
    tp.withTextColor(model.getTextColor());
    tp.withLinkColor(model.getBackgroundColor());

    final JTextPane pane = tp.build();

    final FormBuilder fb = new FormBuilder();

    fb.addRowSpanning(pane)
      .weightX(1);

    final JPanel panel = fb.createPanel();
    panel.setOpaque(false);
    // Fixing the preferred size to its initial value keeps the panel's reported size from
    // following later changes to the progress text.
    panel.setPreferredSize(panel.getPreferredSize());

    dp.paneRef = new WeakReference<JTextPane>(pane);
    // Writes the nobr-wrapped text at once, replacing the plain status text set on the builder.
    dp.refreshText();

    model.setComponent(panel);
  }

  /**
   * Two-column form: the message spans both columns, then a blank row, then a button that restarts
   * the application and one that dismisses only this notification.
   */
  private static void fillRestartPrompt(@NotNull NotificationModel model) {
    model.setText("");
    model.setMessage("<b>Update downloaded</b> and will be installed after"    +
                     "\n"                                                       +
                     "Example Profiler"  + " restarts.");

    final FormBuilder fb = new FormBuilder(2);

    fb.addVerticalRowSpanning(model.getComponent());
    fb.addBlankRow();

    JButton button;

    button = SwingUtil.button("Restart Now");
    button.setOpaque(false);
    ButtonUI2.style.apply(button, true);
    button.addActionListener(new LaunchUiAction());
    fb.addFixed(button)
      .weightX(1)
      .anchor(Anchor.EAST);

    button = SwingUtil.button("Restart Later");
    button.setOpaque(false);
    button.addActionListener(event -> NotificationManager.getInstance()
                                                         .dismiss(model));
    fb.addFixed(button)
      .weightX(1)
      .anchor(Anchor.WEST)
      .insets.left = Spacing.toPixels(1.0);

    final JPanel panel = fb.createTransparentPanel();
    model.setComponent(panel);
  }

  /**
   * Stores the result as current at once on the calling thread, before the type check. The
   * notification is built later on the event dispatch thread, where the old update notification is
   * removed just before the new one is shown. Only available, in-progress and downloaded results
   * are accepted; anything else throws before anything is scheduled.
   */
  static void presentResult(@NotNull final UpdateResult result) {
    currentResult = result;

    final NotificationModel model = new NotificationModel(NotificationKind.INFO);

    // Default title; fillDownloadProgress and fillRestartPrompt overwrite it.
    model.setText("Update is Available");

    model.addLinkListener(new HyperlinkHandler());

    final Runnable finisher;

    if (result instanceof UpdateAvailableResult) {
      UpdateAvailableResult ua = (UpdateAvailableResult)result;
      finisher = () -> {
        model.setMessage(ua.version);
        fillAvailableUpdate(ua, model);
      };
    } else if (result instanceof DownloadProgressResult) {
      DownloadProgressResult dp = (DownloadProgressResult)result;
      finisher = () -> fillDownloadProgress(dp, model);
    } else if (result instanceof DownloadedResult) {
      finisher = () -> fillRestartPrompt(model);
    } else {
      throw new UnexpectedValueException(result);
    }

    EventQueue.invokeLater(() -> {
      finisher.run();

      removeUpdateNotifications();

      showNotification(model);
    });
  }

  /**
   * Example: os.version "10.12.6" splits into 10, 12 and 6, and the second part is tested against
   * 12; versions not starting with "10." give false.
   */
  private static boolean isMacSierraOrNewer() {
    if (!ProfilerConfig.isMacOs) {
      return false;
    }
    String version = System.getProperty("os.version", "");
    if (!version.startsWith("10.")) {
      return false;
    }
    String[] parts = version.split("\\.");
    return parts.length >= 2 && StringUtils.isAtLeast(parts[1], 12);
  }

  /**
   * Clears currentResult so the next check starts fresh, logs the reason with the optional
   * exception, and replaces any update notification with a warning on the event thread.
   */
  static void reportFailure(@NotNull final String reason,
                            @SuppressWarnings("MethodParameterOfConcreteClass") /* Nullable */ final Exception e) {
    currentResult = null;

    Log.error(reason, e);

    EventQueue.invokeLater(() -> {
      removeUpdateNotifications();

      final NotificationModel model = new NotificationModel(NotificationKind.WARNING);
      model.setMessage("<b>Update Failed</b>. Reason:\n" + reason);
      showNotification(model);
    });
  }

  /**
   * Streams the URL into the file and adds each read to dp.downloadedBytes. The output buffer
   * holds the expected total plus one read buffer, so with a correct size the data is written out
   * only when the stream closes.
   */
  static void downloadTo(@NotNull String url,
                         @NotNull File file,
                         @NotNull DownloadProgressResult dp) throws IOException {
    byte[] buf = new byte[4096];
    try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file), dp.totalSize + buf.length)) {
      int saved = 0;
      try (BufferedInputStream bis = new BufferedInputStream(UpdateInstaller.openUrl(url))) {
        for (int toWrite; (toWrite = bis.read(buf)) != -1; ) {
          saved += toWrite;

          dp.downloadedBytes += toWrite;

          // A refresh is scheduled on the event thread once 102400 bytes have arrived since the
          // last one; with full 4096-byte reads that is every 25 reads. The counter resets to 0,
          // so any bytes past the threshold are not carried over.
          if (saved >= 100 * 1024) {
            saved = 0;
            EventQueue.invokeLater(() -> dp.refreshText());
          }

          bos.write(buf, 0, toWrite);
        }
      }
    }
  }

  /**
   * Package-level access to the private check, used by UpdateSource.
   */
  static String getWriteAccessProblem() {
    return findWriteAccessProblem();
  }

  /**
   * Package-level access used by the restart and update button actions.
   */
  static void clearUpdateNotifications() {
    removeUpdateNotifications();
  }
}
