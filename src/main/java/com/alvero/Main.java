/*
 * Launcher entry that sets macOS properties, optionally creates a respawn marker file and a debug
 * crash thread, and rejects unsupported Java versions and operating systems. It then configures
 * logging and dispatches on the first argument to the integration wizard, the command server, a
 * reflective computeDominatorsExternal call or console attach, or by default to Main1.entry.
 * Rejections go through exitWithMessage, which prints the text and then either exits or shows a
 * dialog. exit deletes the marker before terminating, so it should be used instead of calling
 * System.exit directly.
 */
package com.alvero;

import com.alvero.attach.ConsoleAttacher;
import com.alvero.config.IntegrationWizard;
import com.alvero.log.LogFileHandler;
import com.alvero.log.StderrLogHandler;
import com.alvero.j.rpc.CommandServer;
import com.alvero.setup.LaunchOptions;
import com.alvero.util.Asserts;
import com.alvero.util.StringUtils;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.swing.UIManager;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

public final class Main {

  // marker file created for a respawned UI, deleted on exit
  private static File marker;

  public static void main(String[] args) throws Exception {
    // A marker number of 0 means no respawn marker file is created.
    mainMac(0, args);
  }

  /**
   * A markerNumber above zero names the marker file, so 2 gives /tmp/yjp_ui_marker_2. The macOS
   * properties are set before GraphicsEnvironment is queried below.
   */
  public static void mainMac(int markerNumber, String[] args) throws Exception {
    if (ProfilerConfig.isMacOs) {
      System.setProperty("apple.laf.useScreenMenuBar", "true");
      System.setProperty("apple.awt.application.name", "Acme Profiler");
    }

    initEnvironment();

    if (markerNumber > 0) {
      createRespawnMarker(markerNumber);
    }

    // The crash emulator needs both a non-negative seconds value in the environment variable and
    // the flag file. The file is deleted first, so each file creation triggers only one launch.
    int debugCrashInSec = getEnvInt("Y_FORCE_CRASH_SEC", -1);
    if (debugCrashInSec >= 0 && new File("/tmp/yjp_force_crash").exists()) {
      //noinspection ResultOfMethodCallIgnored
      new File("/tmp/yjp_force_crash").delete();
      startDaemon("YJP-Crash-Emulator(For Debug)", new CrashEmulator(debugCrashInSec));
    }

    final boolean isHeadless = GraphicsEnvironment.isHeadless();
    final String opt = args.length > 0 ? args[0] : "";
    final boolean isIntegrate = "-integrate".equals(opt);
    final boolean isHostServer = "-host-server".equals(opt);
    final boolean isAttach = "-attach".equals(opt);
    final boolean isDc = "-dc".equals(opt);
    // Only the first argument selects the mode. -integrate, -host-server and -attach count as JRE
    // modes. -dc and the snapshot and export options are console modes but not JRE ones.
    final boolean isCli = isIntegrate || isHostServer || isAttach || isCli(opt) || isDc;
    final boolean headlessOrCli = isHeadless || isCli;
    final boolean isJRE = isIntegrate || isHostServer || isAttach;

    // JRE modes pass regardless of isJava8. Every other mode must run on Java 8, or it gets the
    // version message.
    if (isJRE || ProfilerConfig.isJava8) {
      // With no display, only the UI mode is stopped here; console modes carry on headless.
      if (!isCli && isHeadless) {
        String text = "Cannot start Acme Profiler UI: display is not available on this machine."
                + "\n\nTo run Acme Profiler UI on this machine, export DISPLAY variable. Refer to X Window System documentation for detail."
                + "\n\nInstead of running the UI on this machine, consider the following scenario that may be more appropriate in your case:"
                + "\n\n1. You have a Java EE server hosted on this machine"
                + "\n2. You run the profiler UI on another machine (i.e. on your workstation) to remotely profile the server"
                + "\n\nIf this is what you need, use the console Java EE server integration wizard:"
                + "https://www.profiler.example/docs/java/help/profiling_j2ee_remote.jsp";
        System.out.println(text);
        exit(1);
        return;
      }
    } else {
      // headlessOrCli decides whether the message ends with exit status 1 or is shown in a dialog.
      exitWithMessage(headlessOrCli, buildJavaVersionMessage());
      return;
    }

    // Any OS outside the listed flags is rejected with the same exit-or-dialog behaviour.
    if (!(ProfilerConfig.isWindows || ProfilerConfig.isLinux || ProfilerConfig.isSunOs || ProfilerConfig.isFreeBsd || ProfilerConfig.isHpUx || ProfilerConfig.isAix || ProfilerConfig.isMacOs)) {
        exitWithMessage(headlessOrCli, "Acme Profiler 2019.1-b117 cannot run under " + ProfilerConfig.osName + "."
            + "\nThis version supports Windows, Linux, macOS, Solaris, FreeBSD, HP-UX, AIX.\n");
      return;
    }

    // Logging is configured only after every startup check has passed, so a rejected launch
    // installs no handlers.
    configureLogging();

    // Unmatched arguments fall to invokeMain1, including an empty argument list and the three
    // snapshot and export console options.
    if (isIntegrate) {
      runIntegrate();
    } else if (isHostServer) {
      runLauncher();
    } else if (isDc) {
      runExternalProcess(args);
    } else if (isAttach) {
      runAttach(args);
    } else {
      invokeMain1(args);
    }
  }

  private static void configureLogging() {
    // Reset logging and install own handlers
    LogManager logManager = LogManager.getLogManager();
    // reset drops the handlers from the default configuration, so root output goes only to the
    // handlers added here.
    logManager.reset();
    Logger logger = logManager.getLogger("");
    if (logger == null) {
      Asserts.fail();
    }

    logger.addHandler(new LogFileHandler());
    // The file handler is always installed. The stderr handler is added only when the yk.internal
    // property is exactly "true".
    if ("true".equals(System.getProperty("yk.internal"))) {
      logger.addHandler(new StderrLogHandler());
    }
  }

  private static void initEnvironment() {
  }

  private static void invokeMain1(String[] args) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    // The full argument array is stored in LaunchOptions first, because entry takes no parameters.
    LaunchOptions.args = args;

    try {
      // A failure to set the Metal theme is swallowed so that startup continues.
      MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
    } catch (Throwable t) {
      // ignored
    }

    // Main1 is loaded by name, and its static no-argument entry method is made accessible and
    // invoked. Exceptions thrown by entry arrive wrapped in InvocationTargetException.
    Class<?> mainClass = Class.forName("com.alvero.Main1");
    Method mainMethod = mainClass.getDeclaredMethod("entry");
    mainMethod.setAccessible(true);
    mainMethod.invoke(null);
  }

  private static void runIntegrate() {
    IntegrationWizard.runWizard();
    exit(0);
  }

  public static void exitWithMessage(boolean isCli, String text) {
    // Printing and flushing come first, so the text reaches stdout whether a dialog follows or the
    // process exits.
    System.out.println(text);
    System.out.flush();
    if (isCli) {
      exit(1);
    } else {
      showMessageDialog(text);
    }
  }

  private static void showMessageDialog(final String text) {
    try {
      // If the system look and feel cannot be set, the process exits with status 1 and shows no
      // dialog.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Throwable t) {
      exit(1);
      return;
    }
    // The dialog task is queued on the AWT event thread rather than run on the calling thread.
    EventQueue.invokeLater(new ErrorDialogTask(text));
  }

  private static void createRespawnMarker(int markerNumber) {
    // The file is created empty and creation errors are ignored. marker still holds the path, so
    // exit will try to delete it anyway.
    marker = new File("/tmp/yjp_ui_marker_" + markerNumber);
    try {
      FileOutputStream fos = new FileOutputStream(Main.marker);
      fos.close();
    } catch (IOException e) {
      // Can ignore, not important
    }
    startDaemon("YJP-Respawn-Marker-Eraser", new RespawnTask());
  }

  private static void sleepMillis(int millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // Cannot happen
    }
  }

  private static boolean isCli(String opt) {
    // These three options count as console modes but are still handled by invokeMain1.
    return "-extract-performance-snapshot".equals(opt) || "-snapshot2hprof".equals(opt) ||
      "-export".equals(opt);
  }

  static int getEnvInt(String name, int aDefault) {
    return StringUtils.parseIntOrDefault(System.getenv(name), aDefault);
  }

  private static void startDaemon(String name, Runnable r) {
    Thread t = new Thread(r, name);
    // Daemon threads do not keep the JVM running once the other threads finish.
    t.setDaemon(true);
    t.start();
  }

  public static void exit(int status) {
    // The marker is deleted before System.exit, so every exit through this method removes it.
    deleteMarker();
    System.exit(status);
  }

  private static void deleteMarker() {
    if (marker != null) {
      marker.delete();
    }
  }

  private static void runAttach(String[] args) {
    if (args == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // args[0] is -attach itself, so at most two more arguments are allowed: an optional PID and
    // optional startup options, each passed as null when absent. Four or more arguments exit with
    // -12.
    if (args.length > 3) {
      System.out.println("Invalid command line\nUsage: " + args[0] + "\n   or: " + args[0] + " PID\n   or: " + args[0] + " PID startup_options");
      exit(-12);
      return;
    }
    ConsoleAttacher.attach(args.length > 1 ? args[1] : null, args.length > 2 ? args[2] : null);
  }

  private static void runLauncher() throws Exception {
    CommandServer.main();
  }

  private static void runExternalProcess(String[] args) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    if (args == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // For example, "-dc in out alg" has four arguments and passes an empty string as the fourth
    // parameter; a fifth argument replaces it. The Integer result becomes the exit status.
    if (args.length == 4 || args.length == 5) {
      Method externalProcessEntryMethod = Class.forName("com.alvero.heap.model.DominatorRunner").getDeclaredMethod("computeDominatorsExternal", String.class, String.class, String.class, String.class);
      externalProcessEntryMethod.setAccessible(true);
      final int retCode = ((Integer) externalProcessEntryMethod.invoke(null, args[1], args[2], args[3], args.length == 5 ? args[4] : "")).intValue();
      exit(retCode);
    } else {
      System.out.println("usage: -dc <inputFilePath> <outputFilePath> <algorithm> [<alternateTempDirectory>]");
      exit(1);
    }
  }

  private static String buildJavaVersionMessage() {
    // Only the advice text differs by OS. The generic list adds a bundled JRE line on Linux amd64
    // and a system Java line on Solaris or HP-UX.
    String s;
    if (ProfilerConfig.isWindows) {
      s = "Please install appropriate Java version via Java installer executable\n" +
              "or make 'javaw' accessible from PATH.\n";
    } else if (ProfilerConfig.isMacOs){
      s = "Please make sure you have appropriate Java installed.\n";
    } else {
      s = "The startup script profiler.sh uses the following Java search sequence:\n" +
              "\n" +
              " - environment variable YJP_JAVA_HOME\n" +
              ( (ProfilerConfig.isLinux && ProfilerConfig.isAmd64) ? " - bundled JRE\n" : "") +
              ( (ProfilerConfig.isSunOs || ProfilerConfig.isHpUx) ? " - system Java\n" : "") +
              " - environment variable JAVA_HOME\n" +
              " - 'java' in PATH\n" +
              "\n";
    }

    return "Acme Profiler 2019.1-b117 cannot run on Java " + ProfilerConfig.javaVersion + ", it requires Java 8.\n" +
            "(Note: this applies only to running Acme Profiler itself. Your applications may run on Java 6 or newer.)\n" +
            "\n" +
            s;
  }

  /**
   * pause and cleanup give the rest of the package access to sleepMillis and deleteMarker.
   */
  static void pause(int delay) {
    sleepMillis(delay);
  }

  static void cleanup() {
    deleteMarker();
  }
}
