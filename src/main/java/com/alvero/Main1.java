/*
 * Starts the application from the launch arguments kept in LaunchOptions. entry logs them and
 * applies a pending update unless a command-line mode was chosen. It then dispatches to one
 * console command (standalone repository service, performance snapshot extraction, HPROF
 * conversion, export or attach), and each command passes its status code to Main.exit. With no
 * such mode, entry may forward a connect or activate request to a running instance, requires a
 * 64-bit JVM and starts AppLauncher on its own thread. Other static helpers cover Windows
 * temp-directory and CLR profiler-environment checks, the agent DLL registration prompt,
 * recognizers for known JDK/AWT failures, and the licence loop that loads, activates and rechecks
 * the key.
 */
package com.alvero;

import com.alvero.actions.LicenseKeyAction;
import com.alvero.clr.CLRNatives;
import com.alvero.clr.ClrProfilerSetup;
import com.alvero.license.EapExpiredException;
import com.alvero.license.EvaluationExpiredException;
import com.alvero.license.License;
import com.alvero.license.License2;
import com.alvero.license.LicenseException2;
import com.alvero.license.LicenseManager;
import com.alvero.license.LicenseServer;
import com.alvero.license.LicenseType;
import com.alvero.license.ServerAddress;
import com.alvero.runtime.OOMEDumper;
import com.alvero.settings.Workspace;
import com.alvero.setup.AgentLocator;
import com.alvero.setup.LaunchOptions;
import com.alvero.setup.ProxyDialog;
import com.alvero.setup.Version;
import com.alvero.snapshot.SnapshotHeader;
import com.alvero.heap.model.HeapFormat;
import com.alvero.heap.model.SnapshotConverter;
import com.alvero.heap.writer.HprofConverter;
import com.alvero.ui.DesktopUtils;
import com.alvero.ui.FormPanel2;
import com.alvero.ui.Hyperlink;
import com.alvero.ui.SiteUrls;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.UiControlServer;
import com.alvero.ui.UpdateInstaller;
import com.alvero.export.ExportRunner;
import com.alvero.n.menu.MainFrameManager;
import com.alvero.n.notification.NotificationKind;
import com.alvero.n.notification.NotificationManager;
import com.alvero.n.notification.NotificationModel;
import com.alvero.util.Assertions;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.DevMode;
import com.alvero.util.Dialogs;
import com.alvero.util.FileUtils2;
import com.alvero.util.Log;
import com.alvero.util.StringUtils;
import com.alvero.youmonitor.repository2.StandaloneRepositoryService;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

public final class Main1 {
  public static void entry() throws Exception {
    // Logging the raw arguments first means a failed launch can still be matched to the command
    // line that caused it.
    Log.info("starting...");
    String[] args = LaunchOptions.args;
    if (args == null) {
      Log.info("args = null");
    } else {
      Log.info("number of args: " + args.length);
      for (String arg : args) {
        Log.info("arg = " + arg);
      }
    }

    if (Version.isSourceBuild()) {
      DevMode.init();
    }

    // Any console mode skips the pending-update step below. Integrate mode has no branch of its
    // own further down, so it skips only that step and then continues through the interactive
    // path.
    boolean offlineOptionSpecified =
        LaunchOptions.isIntegrate()
            || LaunchOptions.isAttach()
            || LaunchOptions.isDisabled()
            || LaunchOptions.isExtractPerformanceSnapshot()
            || LaunchOptions.isSnapshotToHprof()
            || LaunchOptions.isExport();

    Log.info("offlineOptionSpecified = " + offlineOptionSpecified);

    if (!offlineOptionSpecified) {
      // A pending update is applied only for interactive launches; when one is applied, the
      // process exits with status 0 instead of starting the UI.
      if (UpdateInstaller.applyPendingUpdate()) {
        Main.exit(0);
        return;
      }
    }

    // This runs after the update check and before any mode dispatch, so every remaining path,
    // console or interactive, passes through it.
    Natives.createMutex();

    OOMEDumper.enable();
    int oomeStatus = OOMEDumper.getStatus();
    Log.info("oomeDumperStatus: " + oomeStatus);

    // This is the same array logged above. Each command helper treats element 0 as the command
    // name shown in its usage text, and its real parameters start at index 1.
    String[] arguments = LaunchOptions.args;

    if (LaunchOptions.isDisabled()) {
      // In offline mode a failed 64-bit check reports through Main.exitWithMessage, so the boolean
      // result is not needed here.
      requires64BitJvm(true);
      // The service receives the arguments without element 0. For example, {opt, a, b} becomes {a,
      // b}.
      StandaloneRepositoryService.main(Arrays.copyOfRange(arguments, 1, arguments.length));
      Main.exit(0);
      return;
    }

    if (LaunchOptions.isExtractPerformanceSnapshot()) {
      requires64BitJvm(true);
      // The helper's return value becomes the process exit status: 0 on success, 1 or -12 on
      // failure.
      Main.exit(extractSnapshot(arguments));
      return;
    }

    if (LaunchOptions.isSnapshotToHprof()) {
      requires64BitJvm(true);
      // Exit status is 0 when the HPROF file is written, -1 when the input is rejected and -12 on
      // a wrong argument count.
      Main.exit(convertSnapshot(arguments));
      return;
    }

    if (LaunchOptions.isExport()) {
      requires64BitJvm(true);
      // Exit status is 0 on success, -13 when ExportRunner reports an error and -12 on a wrong
      // argument count.
      Main.exit(exportSnapshot(arguments));
      return;
    }

    if (LaunchOptions.isAttach()) {
      requires64BitJvm(true);
      // Exit status is 0 after a successful attach, -13 when CLRNatives.attach returns an error
      // text and -12 on a wrong argument count.
      Main.exit(attachProcess(arguments));
      return;
    }

    // A port of -1 means no agent port was given. Any other value is forwarded to an already
    // running instance together with the session id and snapshot directory, and a null directory
    // is passed through StringUtils.notNull.
    int agentPort = LaunchOptions.getAgentPort();
    if (agentPort != -1) {
      boolean success =
          UiControlServer.sendToRunningInstance(
              "ui_ctrl_connect",
              Integer.toString(agentPort),
              Long.toString(LaunchOptions.getSessionId()),
              StringUtils.notNull(LaunchOptions.getSnapshotDir()));
      // Main.exit(0) is called only when the running instance accepted the message; otherwise
      // startup continues as a normal launch.
      if (success) {
        Main.exit(0);
      }
    }

    // With the reuse option, an existing instance is asked to bring its window forward. If no
    // instance answers, this launch carries on.
    if (LaunchOptions.isReuse()) {
      if (UiControlServer.sendToRunningInstance("ui_ctrl_activate_window")) {
        Main.exit(0);
      }
    }

    // Interactive mode passes false, and entry simply returns without starting the UI when the JVM
    // is not 64-bit.
    if (!requires64BitJvm(false)) {
      return;
    }

    // Startup continues on a separate named thread, so entry returns as soon as the thread is
    // started.
    Thread startupThread = new Thread(new AppLauncher(), "startup-thread");
    startupThread.start();
  }

  private static void ensureTempDirectories() {
    // The check runs only on Windows; on other systems the method returns without looking at the
    // environment.
    if (!ProfilerConfig.isWindows) {
      return;
    }

    StringBuilder errors = new StringBuilder();

    // TMP and TEMP are both checked before anything is reported, so one dialog lists every
    // problem. For example, an unset TMP and an unwritable TEMP give two lines.
    for (String var : new String[] {"TMP", "TEMP"}) {
      String dir = StringUtils.notNull(System.getenv(var));
      // A value that reads as empty is reported as not set. The directory test and then the write
      // test apply only to non-empty values.
      if (dir.isEmpty()) {
        errors.append("Environment variable ").append(var).append(" is not set\n");
      } else {
        File dirFile = new File(dir);
        if (!dirFile.isDirectory()) {
          errors
              .append("Environment variable ")
              .append(var)
              .append(" does not point to an existing directory: ")
              .append(dir)
              .append("\n");
        } else if (!FileUtils2.canWriteDirectory(dirFile)) {
          errors
              .append("No write access to the directory specified with environment variable ")
              .append(var)
              .append(": ")
              .append(dir)
              .append("\n");
        }
      }
    }

    // Any collected problem is fatal: the message is shown and the process exits with status 1.
    if (errors.length() != 0) {
      String error = "Cannot start:\n" + errors;
      Dialogs.showError(error);
      Main.exit(1);
    }
  }

  private static boolean ensureAgentRegistered() {
    // Registration is attempted first. The dialog appears only when it fails, and the method then
    // returns false whatever the user picks.
    if (!ClrProfilerSetup.registerProfilerDlls()) {
      String error =
          "The profiler agent DLL(s) could not be automatically registered.\n"
              + "\n"
              + "Until they are registered, profiling is not possible.\n"
              + "\n"
              + "To solve the problem, run the profiler as administrator (at least once),\n"
              + "or re-install the profiler.\n";
      Log.info(error);
      int choice =
          Dialogs.showChoiceDialog(
              error,
              "Error - Example Suite 2019.1-b117",
              new String[] {"Restart as Administrator", "Continue Anyway"},
              0,
              Dialogs.errorIcon());
      // Index 0, "Restart as Administrator", is also the default button; "Continue Anyway" only
      // dismisses the dialog.
      if (choice == 0) {
        ClrProfilerSetup.runProfilerElevated();
      }
      return false;
    }
    return true;
  }

  private static void checkProfilerEnvironment(Workspace workspace) {
    if (workspace == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    Map<String, String> env = System.getenv();
    ArrayList<String> problems = new ArrayList<String>();

    boolean foundCorProfiler = false;
    String key = "COR_PROFILER";
    // COR_PROFILER counts as a problem only when it is non-empty and differs from the GUID that
    // CLRNatives reports. A variable set to exactly that GUID is accepted.
    String value = env.get("COR_PROFILER");
    if (value != null && !value.isEmpty()) {
      String expected = CLRNatives.getProfilerGUID();
      if (!value.equals(expected)) {
        problems.add(
            "Environment variable "
                + key
                + " is set to "
                + value
                + "\n"
                + "which differs from the GUID of "
                + "Example Suite 2019.1-b117"
                + ": "
                + expected);
        foundCorProfiler = true;
      }
    }

    boolean foundEnableProfiling = false;
    key = "COR_ENABLE_PROFILING";
    value = env.get(key);
    // COR_ENABLE_PROFILING is flagged whenever it exists, even with an empty value.
    if (value != null) {
      problems.add("Environment variable " + key + " is set");
      foundEnableProfiling = true;
    }

    // With neither variable flagged, the method returns before building the message or showing a
    // dialog.
    if (!foundCorProfiler && !foundEnableProfiling) {
      return;
    }

    StringBuilder message = new StringBuilder();

    message.append("A problem found:\n");
    message.append("\n");
    for (String problem : problems) {
      message.append("- ").append(problem).append("\n");
    }
    message.append("\n");
    message.append(
        "As the result, actions 'Profile | IIS application' and 'Profile | All .NET processes that will start' may not work properly.\n");
    message.append("\n");
    message.append("To correct the problem, open Windows System Properties,\n");
    // The advice names both variables, or only the one that was found, so it always matches the
    // listed problems.
    if (foundCorProfiler && foundEnableProfiling) {
      message.append(
          "delete the environment variables COR_PROFILER and COR_ENABLE_PROFILING");
    } else {
      if (foundCorProfiler) {
        message.append("delete the environment variable COR_PROFILER");
      } else {
        message.append("delete the environment variable COR_ENABLE_PROFILING");
      }
    }
    message.append(" and restart the profiler.\n");
    if (foundCorProfiler && foundEnableProfiling) {
      message.append("If COR_PROFILER and COR_ENABLE_PROFILING were system variables");
    } else {
      if (foundCorProfiler) {
        message.append("If COR_PROFILER was a system variable");
      } else {
        message.append("If COR_ENABLE_PROFILING was a system variable");
      }
    }
    message.append(", restart the machine.\n");

    String msg = message.toString();

    Log.info(msg);

    int choice =
        Dialogs.showChoiceDialog(
            msg,
            "Warning - Example Suite 2019.1-b117",
            new String[] {"Continue Anyway", "Exit"},
            1,
            Dialogs.errorIcon());
    // "Exit" at index 1 is the default. Any result other than 0, "Continue Anyway", ends through
    // workspace.exit().
    if (choice != 0) {
      workspace.exit();
    }
  }

  // Recognizers for known JDK/AWT internal failures, matched by exception type and stack frames.
  static boolean isBackBufferFailure(Throwable th, StackTraceElement[] stack) {
    // Only the Throwable is checked for null here; the stack must also be non-null, because its
    // length is read.
    if (th == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // A match needs an IllegalStateException whose top frame is getBackBuffer; deeper frames are
    // not examined.
    return th instanceof IllegalStateException
        && stack.length > 0
        && "getBackBuffer".equals(stack[0].getMethodName());
  }

  static boolean isDefaultScreenDeviceFailure(Throwable th, StackTraceElement[] stack) {
    if (th == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // A match needs an ArrayIndexOutOfBoundsException thrown directly from getDefaultScreenDevice.
    return th instanceof ArrayIndexOutOfBoundsException
        && stack.length > 0
        && "getDefaultScreenDevice".equals(stack[0].getMethodName());
  }

  static boolean isNullSurfaceDataFailure(Throwable th) {
    if (th == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Matching works on the text from Assertions.getStackTrace rather than on frames, so the class
    // names may appear anywhere in that text.
    String stackTrace = Assertions.getStackTrace(th);
    return stackTrace.contains("java.lang.ClassCastException")
        && stackTrace.contains("NullSurfaceData")
        && stackTrace.contains("sun.java2d");
  }

  static boolean isBufImgSurfaceDataFailure(Throwable th) {
    if (th == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String stackTrace = Assertions.getStackTrace(th);
    // All four substrings must appear in the text; a ClassCastException naming BufImgSurfaceData
    // without XRSurfaceData does not match.
    return stackTrace.contains("java.lang.ClassCastException")
        && stackTrace.contains("BufImgSurfaceData")
        && stackTrace.contains("XRSurfaceData")
        && stackTrace.contains("sun.java2d");
  }

  static boolean isLocationOnScreenFailure(StackTraceElement[] stack) {
    if (stack == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The three top frames must be, in order, getLocationOnScreen_NoTreeLock, getLocationOnScreen
    // and getTextLocation. A stack with fewer than three frames never matches.
    return stack.length >= 3
        && "getLocationOnScreen_NoTreeLock".equals(stack[0].getMethodName())
        && "getLocationOnScreen".equals(stack[1].getMethodName())
        && "getTextLocation".equals(stack[2].getMethodName());
  }

  static boolean isWindowAncestorFailure(StackTraceElement[] stack) {
    if (stack == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The top two frames must be getWindowAncestor called from postProcessKeyEvent; the exception
    // type is not considered.
    return stack.length > 1
        && "getWindowAncestor".equals(stack[0].getMethodName())
        && "postProcessKeyEvent".equals(stack[1].getMethodName());
  }

  static boolean isInitiateToolTipFailure(StackTraceElement[] stack) {
    if (stack == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The top two frames must be initiateToolTip called from mouseEntered.
    return stack.length > 1
        && "initiateToolTip".equals(stack[0].getMethodName())
        && "mouseEntered".equals(stack[1].getMethodName());
  }

  static boolean isMouseExitedFailure(StackTraceElement[] stack) {
    if (stack == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The top two frames must be mouseExited called from processMouseEvent.
    return stack.length > 1
        && "mouseExited".equals(stack[0].getMethodName())
        && "processMouseEvent".equals(stack[1].getMethodName());
  }

  static boolean isDisplayChangedFailure(Throwable th, StackTraceElement[] stack) {
    if (th == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (stack == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // At least two frames are required, although only the top frame's method name, displayChanged,
    // is compared.
    return th instanceof ArrayIndexOutOfBoundsException
        && stack.length > 1
        && "displayChanged".equals(stack[0].getMethodName());
  }

  private static void checkLicenseKey() {
    // The loop body runs once unless the user picks "Retry" after a generic load failure. Every
    // other path reaches the return at the end or exits the process.
    while (true) {
      ServerAddress serverAddress = null;
      License2 license = null;

      try {
        // The exceptions are handled by type, and each handler leaves license null. A handler may
        // set serverAddress, which later preselects the server in the licence dialog.
        license = LicenseManager.loadLicense(true);
      } catch (LicenseException2 e) {
        String requestUpgrade = "Request Upgrade Conditions";
        String enterKey = "Enter Key";
        String exit = "Exit";
        int choice =
            Dialogs.showChoiceDialogForText(
                e.getMessage()
                    + "\n\nIf you already have got the new license key, press "
                    + StringUtils.quote(enterKey)
                    + ".",
                "Example Suite 2019.1-b117",
                new String[] {requestUpgrade, enterKey, exit},
                0,
                Dialogs.infoIcon(),
                null,
                true);
        // "Request Upgrade Conditions" sends the request but then still exits, because only "Enter
        // Key" (index 1) continues.
        if (choice == 0) {
          LicenseServer.requestUpgrade(e.license);
        }
        if (choice != 1) {
          Main.exit(1);
        }
        // After "Enter Key", the server remembered for the rejected licence's type is used to
        // prefill the licence dialog.
        serverAddress =
            LicenseManager.getLicenseType(LicenseManager.licenseTypeOf(e.license));
      } catch (EapExpiredException e) {
        String visitSite = "Visit Site";
        String exit = "Exit";
        int choice =
            Dialogs.showChoiceDialog(
                e.getMessage(),
                "Example Suite 2019.1-b117",
                new String[] {visitSite, exit},
                0,
                Dialogs.infoIcon());
        if (choice == 0) {
          DesktopUtils.openUrl(SiteUrls.siteUrl("/eap/"));
        }
        // An expired early-access build always exits with status 1; "Visit Site" only opens the
        // page first.
        Main.exit(1);
      } catch (EvaluationExpiredException e) {
        FormPanel2 form = new FormPanel2();

        // Unpaid keys get a message built from the token. Other expired evaluations get a text
        // with a purchase link.
        if (License2.isUnpaid(e.flags)) {
          form.addLabelRow(License.buildUnpaidMessage(StringUtils.notNull(e.token)));
        } else {
          form.addLabelRow("Your evaluation key has expired.");
          form.addDefaultVerticalSpace();
          form.addLabel("To continue using the product, you need to ");
          form.add2(
              new Hyperlink(
                  "purchase",
                  "Visit Example web site",
                  event -> DesktopUtils.openUrl(SiteUrls.siteUrl("/purchase/"))));
          form.addLabel(" a license.");
        }

        String enterKey = "Enter Key";
        String exit = "Exit";
        int choice =
            Dialogs.showComponentDialog(
                form,
                "Example Suite 2019.1-b117",
                new String[] {enterKey, exit},
                0,
                Dialogs.infoIcon(),
                null,
                true);

        if (choice != 0) {
          Main.exit(1);
        }
        // A token names a server. The remembered address for the licence type is reused only when
        // its host equals the token; otherwise a new ServerAddress is built from the token.
        if (e.token != null) {
          LicenseType licenseType =
              License.hasFloatingFlag(e.flags) ? LicenseType.NOT_EVAL : LicenseType.EVAL;
          ServerAddress remembered = LicenseManager.getLicenseType(licenseType);
          if (remembered != null && remembered.host.equals(e.token)) {
            serverAddress = remembered;
          } else {
            serverAddress = new ServerAddress(e.token);
          }
        }
      } catch (Exception e) {
        // Without a remembered marker key, the error is only shown, and the flow falls through to
        // the licence dialog with no server preset.
        ServerAddress remembered = LicenseManager.readMarkerKey();
        if (remembered != null) {
          String retry = "Retry";
          String configure = "Configure...";
          String exit = "Exit";
          // "Exit" at index 2 is the default. "Retry" restarts the loop and reloads the licence.
          int choice =
              Dialogs.showChoiceDialog(
                  e.getMessage(),
                  "Error - Example Suite 2019.1-b117",
                  new String[] {retry, configure, exit},
                  2,
                  Dialogs.errorIcon());
          if (choice == 0) {
            continue;
          }
          // "Configure..." calls ProxyDialog.updateDefaultButton and then opens the licence dialog
          // with the remembered server.
          if (choice == 1) {
            ProxyDialog.updateDefaultButton();
          } else {
            Main.exit(1);
          }
          serverAddress = remembered;
        } else {
          Dialogs.showError(e.getMessage());
        }
      }

      // license is assigned inside the try block, so it is not effectively final; this final copy
      // lets the callback below capture it.
      final License2 checkedLicense = license;

      if (checkedLicense != null) {
        // The licence is activated and the banner refreshed before the server check, so the UI
        // reflects it while checkAndUpdate runs.
        LicenseManager.activateLicense(checkedLicense);

        MainFrameManager.getInstance().getFrame().getLayeredPanel().updateLicenseBanner(true);

        LicenseManager.checkAndUpdate(
            checkedLicense,
            (response, address) ->
                SwingUtils.runOnEdt(
                    () -> {
                      License2 upgraded = null;
                      String error = null;

                      // A failed response carries its error text in payload, and a successful one
                      // carries a key. A key that cannot be parsed also counts as an error.
                      if (!response.success) {
                        error = response.payload;
                      } else {
                        try {
                          upgraded = License2.fromKey(response.payload);
                        } catch (Exception e) {
                          error = e.getMessage();
                        }
                      }

                      // Any error ends the process after the dialog, with status 0.
                      if (error != null) {
                        Dialogs.showChoiceDialog(
                            "Cannot run Example Suite.\n\n" + error,
                            "Example Suite 2019.1-b117",
                            new String[] {"Exit"},
                            0,
                            Dialogs.errorIcon());
                        Main.exit(0);
                        return;
                      }

                      // A successful response that yields no licence leaves the current one
                      // active.
                      if (upgraded == null) {
                        return;
                      }

                      // A failure to write the marker is only logged; the upgraded licence is
                      // still activated.
                      try {
                        LicenseManager.writeMarkerFor(upgraded, response.payload, address);
                      } catch (Exception e) {
                        Log.error(e);
                      }

                      LicenseManager.activateLicense(upgraded);

                      MainFrameManager.getInstance().getFrame().getLayeredPanel().updateLicenseBanner(true);

                      // The notification is shown only when both expirationDate fields are null
                      // and the upgraded licence's getExpirationDate is later than the checked
                      // one's; in every other case the callback returns here.
                      if (checkedLicense.expirationDate != null
                          || upgraded.expirationDate != null
                          || !upgraded.getExpirationDate().after(checkedLicense.getExpirationDate())) {
                        return;
                      }

                      NotificationModel notificationModel =
                          new NotificationModel(NotificationKind.SUCCESS);
                      // The date is always formatted in US English long style, whatever the
                      // default locale is.
                      notificationModel.setMessage(
                          "<b>Congratulations!</b> Your license was upgraded!<br>Support period ends on "
                              + DateFormat.getDateInstance(DateFormat.LONG, Locale.US)
                                  .format(upgraded.getExpirationDate())
                              + ".");
                      NotificationManager.getInstance().show(notificationModel);
                    }));
      } else {
        if (serverAddress == null) {
          // With no server from the handlers, the stored non-evaluation key address is tried as
          // the dialog preset.
          serverAddress = LicenseManager.readNotEvalKey();
        }

        LicenseKeyAction.showLicenseDialog(
            serverAddress != null ? serverAddress.serverSpec : null, true);

        // The dialog is expected to install a licence. If none is current after it closes, the
        // process exits with status 1.
        if (LicenseManager.getCurrent() == null) {
          Main.exit(1);
        }
      }

      // Every path that reaches this point is expected to have a current licence.
      if (LicenseManager.getCurrent() == null) {
        Asserts.fail();
      }
      return;
    }
  }

  private static int extractSnapshot(String[] args) {
    if (args == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // Exactly one file argument is required after the command name, for example {cmd, file}; any
    // other count prints the usage and returns -12.
    if (args.length != 2) {
      System.out.println("Invalid command line\nUsage: " + args[0] + " memory_snapshot_file");
      return -12;
    } else {
      File snapshotFile = new File(args[1]);
      System.out.println("Extracting performance snapshot from " + snapshotFile);
      System.out.flush();
      try {
        SnapshotHeader header = SnapshotHeader.open(snapshotFile);
        String extractable = SnapshotConverter.checkExtractable(header);
        // A non-null result is a reason the snapshot cannot be extracted; it is printed and the
        // status is 1.
        if (extractable != null) {
          System.out.println(extractable);
          return 1;
        }
        // Started as -export starts: loading needs the workspace.
        Workspace.ensureStarted();
        File extracted =
            SnapshotConverter.createPerformanceFile(SnapshotConverter.loadMemorySnapshot(snapshotFile));
        System.out.println("Snapshot extracted: " + FileUtils2.canonicalPath(extracted));
        return 0;
      } catch (CleanupException e) {
        // a reason for the user, such as a missing file
        System.out.println(e.getMessage());
        return 1;
      } catch (Exception e) {
        // Failures other than CleanupException are rethrown unchecked instead of being turned into
        // a status code.
        throw new RuntimeException(e);
      }
    }
  }

  private static int convertSnapshot(String[] args) {
    if (args == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // Exactly two file arguments are required, source and target; any other count returns -12.
    if (args.length != 3) {
      System.out.println(
          "Invalid command line\nUsage: " + args[0] + " memory_snapshot_file target_hprof_file");
      return -12;
    } else {
      File src = new File(args[1]);
      File target = new File(args[2]);
      System.out.println("Converting " + src + " to " + target + "...");
      // A missing source, an input already in plain HPROF format, or a header without flag 1 each
      // print a reason and return -1.
      if (!src.exists()) {
        System.out.println("Error: the input file does not exist");
        return -1;
      }
      try {
        SnapshotHeader header = SnapshotHeader.open(src);
        if (header.format == HeapFormat.HPROF_VANILLA) {
          System.out.println("Cannot convert " + src + ": already a HPROF file");
          return -1;
        }
        if (!header.hasFlag1()) {
          System.out.println("Cannot convert " + src + ": not a memory snapshot");
          return -1;
        }
        // The converter's constructor is relied on to write the target; the instance itself is not
        // kept.
        new HprofConverter(src, target);
        System.out.println("HPROF file created: " + target);
        return 0;
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
  }

  private static int attachProcess(String[] args) {
    if (args == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (args.length != 2) {
      System.out.println("Invalid command line\nUsage: " + args[0] + " PID");
      return -12;
    } else {
      // A non-numeric PID makes Integer.parseInt throw NumberFormatException out of this method. A
      // non-null result from attach is an error text, which gives -13.
      String error = CLRNatives.attach(Integer.parseInt(args[1]));
      if (error != null) {
        System.out.println(error);
        return -13;
      }
      System.out.println("Attach succeeded");
      return 0;
    }
  }

  private static int exportSnapshot(String[] args) throws Exception {
    if (args == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // Two arguments must follow the command name, the snapshot file and the target directory; any
    // other count returns -12.
    if (args.length != 3) {
      System.out.println("Invalid command line\nUsage: " + args[0] + " snapshot_file target_directory");
      return -12;
    }

    // ExportRunner signals failure by returning an error text, which is printed and mapped to -13;
    // null means success.
    String error = ExportRunner.runExport(args[1], args[2]);
    if (error != null) {
      System.out.println(error);
      return -13;
    }
    return 0;
  }

  private static boolean requires64BitJvm(boolean offlineMode) {
    // offlineMode is passed to Main.exitWithMessage. Callers in console modes ignore the result,
    // while the interactive path stops when it is false.
    if (!AgentLocator.is64BitJvm()) {
      Log.info("error: not a 64-bit JVM");
      Main.exitWithMessage(offlineMode, "Cannot start: this command must run on a 64-bit Java");
      return false;
    }
    return true;
  }

  /**
   * Package-private entry point to the private temp-directory check.
   */
  static void ensureTempDirectoriesStatic() {
    ensureTempDirectories();
  }

  /**
   * Package-private entry point to the private licence loop.
   */
  static void runLicenseCheck() {
    checkLicenseKey();
  }
}
