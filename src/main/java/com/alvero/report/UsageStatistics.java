/*
 * Collects UI usage statistics and sends them to the site as JSON at most once per day. Once
 * activate has run, a Swing timer ticks every second, walks the visible components under the main
 * frame, and credits the elapsed milliseconds to each tagged component in the ActivityRecord for
 * the running version. Action counts, named counters and platform info go into the same Report,
 * which is stored as the file text through readText and getDescription. sendIfDue first asks for
 * consent once, then checks the preference and the last send date before sendNow posts the report
 * on a background thread.
 */
package com.alvero.report;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvero.Natives;
import com.alvero.settings.BooleanPreference;
import com.alvero.settings.Described;
import com.alvero.settings.FileRegistry;
import com.alvero.settings.StringPreference;
import com.alvero.settings.Workspace;
import com.alvero.setup.Version;
import com.alvero.ui.Anchor;
import com.alvero.ui.ClientProperty;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.SiteUrls;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.n.actions.ActionItem;
import com.alvero.deadlock.Formats;
import com.alvero.ui.laf.ButtonUI2;
import com.alvero.n.menu.MainFrameManager;
import com.alvero.n.notification.NotificationKind;
import com.alvero.n.notification.NotificationManager;
import com.alvero.n.notification.NotificationModel;
import com.alvero.util.http.HttpRequest;
import com.alvero.util.http.HttpStatus;
import com.alvero.util.http.HttpUrl;
import com.alvero.util.http.UrlScheme;

import org.jetbrains.annotations.NotNull;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Timer;

public final class UsageStatistics implements FileRegistry, Described {
  private static final String STATISTICS_FOLDER = "statistics";
  /**
   * Per-component key used by sampling; components whose key comes back null are skipped.
   */
  private static final ClientProperty<String> componentNames = new ClientProperty<>();

  /**
   * Off until the user answers the consent dialog with yes; only setEnabled writes it.
   */
  private static final BooleanPreference sendStatisticsFlag =
      new BooleanPreference("send-statistics", false);
  /**
   * Formatted date of the last send that got HTTP 200; empty means never sent.
   */
  private static final StringPreference lastSendDate =
      new StringPreference("last.send.statistics.date");
  // Becomes true after asking the user once.
  private static final BooleanPreference dialogShownFlag =
      new BooleanPreference("send-statistics.dialog-shown", false);

  @NotNull
  public static UsageStatistics current() {
    // Unlike the static recorders below, which use getComponent and do nothing when it is null,
    // this goes through requireComponent.
    return Workspace.current().requireComponent(UsageStatistics.class);
  }

  /**
   * Zero means there is no baseline yet, so the next tick only records the time.
   */
  private long lastTickMillis;
  private final Timer timer;
  private final MainFrameManager<?> componentSource;
  private final Gson gson;
  private Report data;
  public ActivityRecord stats;

  public UsageStatistics(@NotNull MainFrameManager<?> componentSource) {
    lastTickMillis = System.currentTimeMillis();
    timer = new Timer(1000, e -> sampleUiTimes());
    this.componentSource = componentSource;
    gson = new GsonBuilder().setPrettyPrinting().create();
    // stats points into data.builds for this version, so it must be looked up again whenever data
    // is replaced, as readText does.
    data = new Report();
    stats = statsFor(data);
  }

  @NotNull
  @Override
  public String getName() {
    return STATISTICS_FOLDER;
  }

  @NotNull
  @Override
  public String getFileExtension() {
    return ".json";
  }

  /**
   * Either answer also marks the dialog as shown, so the user is asked only once.
   */
  public static void setEnabled(boolean value) {
    sendStatisticsFlag.setValue(value);
    dialogShownFlag.setValue(true);
  }

  public static boolean isEnabled() {
    return sendStatisticsFlag.getValue();
  }

  /**
   * On the first call the dialog is only shown and the flag is still false, so nothing is sent; a
   * later call sends once the user has agreed.
   */
  public static void sendIfDue() {
    showConsentDialog();
    if (!isEnabled()) {
      return;
    }
    // Source builds with no configured site never send.
    if (Version.isSourceBuild() && SiteUrls.isSiteUnset()) {
      return;
    }
    String today = Formats.formatIsoDate(System.currentTimeMillis());
    String last = lastSendDate.getValue();
    // The comparison is on strings: a stored date equal to today's, or after it, returns early, so
    // the send happens at most once per formatted day.
    if (!last.isEmpty() && last.compareTo(today) >= 0) {
      return; // already sent
    }

    sendNow();
  }

  /**
   * Uses the real elapsed time rather than the timer's 1000 ms: ticks at 5000 and then 6350 credit
   * 1350 ms to each visible tagged component.
   */
  private void sampleUiTimes() {
    long now = System.currentTimeMillis();
    if (lastTickMillis == 0) {
      lastTickMillis = now;
      return;
    }
    long elapsed = now - lastTickMillis;
    lastTickMillis = now;

    ActivityRecord v = current().stats;
    // Every visible tagged component in the tree gets the full interval, so a tagged panel and a
    // tagged child inside it are both credited.
    forEachVisible(
        componentSource.getMainFrame(),
        c -> {
          if (c instanceof JComponent) {
            String id = componentKey((JComponent) c);
            if (id != null) {
              v.addSample(id, elapsed);
            }
          }
        });
  }

  /**
   * Pre-order walk that stops at any invisible component, so nothing inside a hidden container is
   * visited.
   */
  private static void forEachVisible(@NotNull Component c, @NotNull Consumer<Component> consumer) {
    if (!c.isVisible()) {
      return;
    }
    consumer.accept(c);
    if (c instanceof Container) {
      Container container = (Container) c;
      for (int i = 0, n = container.getComponentCount(); i < n; ++i) {
        forEachVisible(container.getComponent(i), consumer);
      }
    }
  }

  /**
   * Only http and https site URLs are accepted; any other scheme or any parse error ends the send
   * silently. URL.getPort gives -1 when the URL has no explicit port.
   */
  private static void sendNow() {
    HttpUrl url;
    try {
      URL u = new URL(SiteUrls.siteUrl("/m/uistat"));
      UrlScheme scheme;
      switch (u.getProtocol().toLowerCase()) {
        case "http":
          scheme = UrlScheme.HTTP;
          break;
        case "https":
          scheme = UrlScheme.HTTPS;
          break;
        default:
          return; // invalid URL
      }
      url = new HttpUrl(scheme, u.getHost(), u.getPort(), u.getPath());
    } catch (Throwable e) {
      return;
    }
    // The thread is a daemon so a send in progress does not hold the process open. The date is
    // recorded only on HTTP 200, so a failed send is tried again on a later sendIfDue.
    Thread thread =
        new Thread(
            () -> {
              HttpRequest r = new HttpRequest(url);
              try {
                // The body is the same pretty-printed JSON that getDescription writes to the file.
                r.postJson(current().getDescription()).execute();
              } catch (IOException e) {
                return;
              }
              if (r.getStatusCode() == HttpStatus.OK.code) {
                String date = Formats.formatIsoDate(System.currentTimeMillis());
                lastSendDate.setValue(date);
              }
            },
            "Send statistics");
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * Builds the consent notification with a message, a Yes button and a No button. Both buttons go
   * through setEnabled, which sets dialogShownFlag, so the dialog returns on each call until one
   * is clicked.
   */
  private static void showConsentDialog() {
    if (dialogShownFlag.getValue()) {
      return;
    }
    NotificationManager manager = NotificationManager.getInstance();
    NotificationModel model = new NotificationModel(NotificationKind.INFO);
    model.setText("Send Anonymous Usage Statistics");
    FormBuilder form = new FormBuilder(2);

    model.setMessage(
        "Do you want to <b>help ExampleSoft developers</b> to create better<br>"
            + "software by sending anonymous usage statistics?<br>"
            + "<br>"
            + "Statistics includes only usage patterns and does not<br>"
            + "contain any personal information.");
    // The message spans both columns of the two-column form.
    form.addVertical(model.getComponent()).gridwidth = 2;
    form.addBlankRow();
    JButton yes = SwingUtil.button("Yes, I Want to Help");
    yes.setOpaque(false);
    ButtonUI2.ButtonStyle.setPrimary(yes, true);
    yes.addActionListener(
        e -> {
          setEnabled(true);
          manager.dismiss(model);
        });
    // Yes is anchored east with a right inset and No is anchored west, so the two buttons meet
    // near the middle.
    form.addFixed(yes).weightX(1).anchor(Anchor.EAST).insets.right = Spacing.toPixels(1.0);

    JButton no = SwingUtil.button("No");
    no.setOpaque(false);
    no.addActionListener(
        e -> {
          setEnabled(false);
          manager.dismiss(model);
        });
    form.addFixed(no).weightX(1).anchor(Anchor.WEST);
    form.addStretchCell();

    JPanel panel = form.createPanel();
    panel.setOpaque(false);
    model.setComponent(panel);
    manager.show(model);
  }

  public void recordUsage(@NotNull ActionItem action) {
    // Only actions with repaintOnChange set are counted.
    if (!action.repaintOnChange) {
      return;
    }
    recordClass(action.getClass());
  }

  public void recordClass(@NotNull Class<? extends ActionItem> actionClass) {
    // Counted under the fully qualified class name in the current version's record.
    stats.countAction(actionClass.getName());
  }

  public static String componentKey(@NotNull JComponent component) {
    return componentNames.getOrDefault(component);
  }

  @NotNull
  public static <T extends JComponent> T tagComponent(
      @NotNull T component, @NotNull String fqn) {
    // Returns the same component so it can be tagged inline where it is created.
    componentNames.setNonNull(component, fqn);
    return component;
  }

  @NotNull
  public static <T extends JComponent> T tagComponentByClass(
      @NotNull T component, @NotNull Class componentClass) {
    return tagComponent(component, componentClass.getName());
  }

  @NotNull
  public static <T extends JComponent> T tagByOwnClass(@NotNull T component) {
    return tagComponentByClass(component, component.getClass());
  }

  /** Replaces all recorded entries. */
  public void setEntries(@NotNull List<? extends Resolution> records) {
    // The given list is stored directly as the report's resolutions.
    data.resolutions = records;
  }

  /**
   * counters is keyed by action, then by key. The first increment stores 1 and later ones add 1.
   * Does nothing when the workspace has no statistics component.
   */
  public static void incrementCount(@NotNull String action, @NotNull String key) {
    UsageStatistics statistics = Workspace.current().getComponent(UsageStatistics.class);
    if (statistics == null) {
      return;
    }
    HashMap<String, Long> map =
        statistics.data.counters.computeIfAbsent(action, s -> new HashMap<>());
    Long prev = map.get(key);
    if (prev == null) {
      map.put(key, 1l);
    } else {
      map.put(key, prev + 1);
    }
  }

  /**
   * Keeps the largest value seen: a stored 5 stays 5 after recordMax(..., 3). This shares the
   * counters map with incrementCount.
   */
  public static void recordMax(@NotNull String action, @NotNull String key, long value) {
    UsageStatistics statistics = Workspace.current().getComponent(UsageStatistics.class);
    if (statistics == null) {
      return;
    }
    HashMap<String, Long> map =
        statistics.data.counters.computeIfAbsent(action, s -> new HashMap<>());
    Long prev = map.get(key);
    if (prev == null) {
      map.put(key, value);
    } else {
      map.put(key, Math.max(prev, value));
    }
  }

  public void addEvent(@NotNull PlatformInfo event) {
    data.setUiPlatform(event);
  }

  /**
   * Does nothing if the workspace has no statistics component.
   */
  public static void recordSnapshotPlatform(@NotNull PlatformInfo platform) {
    UsageStatistics statistics = Workspace.current().getComponent(UsageStatistics.class);
    if (statistics != null) {
      statistics.data.recordSnapshotPlatform(platform);
    }
  }

  public static void removeEvent(@NotNull PlatformInfo event) {
    UsageStatistics statistics = Workspace.current().getComponent(UsageStatistics.class);
    if (statistics != null) {
      statistics.data.removeSnapshotPlatform(event);
    }
  }

  @Override
  public void activate() {
    // -1 stands for an unknown processor count.
    int cores = -1;
    try {
      OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
      if (os != null) {
        cores = os.getAvailableProcessors();
      }
    } catch (Throwable ignore) {
      // the processor count stays -1
    }

    long memory = Natives.getSystemPhysicalMemorySize();
    // Bytes to MiB: 8589934592 gives 8192; a size of zero or less is sent as -1.
    int memoryMb = memory > 0 ? (int) (memory / (1024 * 1024)) : -1;
    addEvent(
        new PlatformInfo(
            Formats.orUnknown(System.getProperty("os.name")),
            Formats.orUnknown(System.getProperty("os.arch")),
            cores,
            memoryMb));
    // Run on the EDT. Resetting the baseline to 0 means the time spent inactive is never credited
    // on the first tick.
    SwingUtils.runLaterOnEdt(
        () -> {
          lastTickMillis = 0;
          timer.start();
        });
  }

  @Override
  public void deactivate() {
    timer.stop();
  }

  @NotNull
  private static ActivityRecord statsFor(@NotNull Report data) {
    // Each version string gets its own record, created on first use.
    return data.builds.computeIfAbsent(Version.getVersionString(), __ -> new ActivityRecord());
  }

  @Override
  public void readText(@NotNull final String json) {
    // Empty text keeps the data already in memory.
    if (json.isEmpty()) {
      return;
    }
    try {
      data = gson.fromJson(json, Report.class);
    } catch (Throwable e) {
      // keep the current data
    }
    // Gson can return null here, and a parse failure leaves data as it was; a null is replaced
    // with an empty Report.
    if (data == null) {
      data = new Report();
    }
    stats = statsFor(data);
  }

  @NotNull
  @Override
  public String getDescription() {
    return gson.toJson(data);
  }
}
