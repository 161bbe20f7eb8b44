/*
 * Starts the desktop UI. run installs the error-catching event queue, builds and initializes the
 * workspace, registers the desktop entry, then queues two event-thread tasks. EventQueue runs them
 * in FIFO order, so the main frame is shown before the second task starts. That task runs
 * checkLicense, starts an endless license update loop, and opens any agent session and snapshot
 * named by the launch options. It then starts IDE integration, update checks and usage statistics.
 * checkLicense ensures temp directories, prompts for the agreement on first use, installs the
 * proxy and requires a current license.
 */
package com.alvero;

import com.alvero.actions.OpenSnapshotAction;
import com.alvero.ide.IdeIntegration;
import com.alvero.license.LicenseActivator;
import com.alvero.license.LicenseManager;
import com.alvero.report.UsageStatistics;
import com.alvero.settings.Workspace;
import com.alvero.setup.LaunchOptions;
import com.alvero.setup.LicenseAgreementPage;
import com.alvero.setup.ProxyConfig;
import com.alvero.snapshot.LocalController;
import com.alvero.ui.DesktopUtils;
import com.alvero.ui.UpdateManager;
import com.alvero.n.menu.MainFrameManager;
import com.alvero.snapshots.SnapshotManager;
import com.alvero.n.triggers.SnapshotWindowOpener;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;
import com.alvero.util.Log;
import com.alvero.util.WrappedException;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.io.File;

final class AppLauncher implements Runnable {
    @Override
    public void run() {
        pushSafeEventQueue();

        try {
            Workspace wrkspace = new Workspace(true);
            wrkspace.initAll();

            DesktopUtils.registerDesktopEntry();

            EventQueue.invokeLater(() -> MainFrameManager.getInstance().getFrame().setVisible(true));
            // Failures from here on are thrown on the event thread, where SafeEventQueue handles
            // them, not in the catch below.
            EventQueue.invokeLater(() -> {
                checkLicense();

                // Loops without exit, calling runUpdateCheck and then sleeping 30 000 ms each
                // round.
                new Thread(() -> {
                    while (true) {
                        LicenseActivator.runUpdateCheck();
                        Assertions.sleep(30 * 1000L);
                    }
                }, "LicenseChecker2").start();

                int port = LaunchOptions.getAgentPort();
                // A port of -1 skips opening a live session window.
                if (port != -1) {
                    try {
                        SnapshotWindowOpener.openSessionWindow(new LocalController(port));
                    } catch (Exception e1) {
                        // If the session window cannot open, the error is rethrown wrapped when
                        // there is no session id (-1); otherwise the snapshot manager deletes the
                        // entry for that id and startup continues.
                        long psid = LaunchOptions.getSessionId();
                        if (psid == -1L) {
                            throw new WrappedException(e1);
                        }
                        SnapshotManager.getInstance().deleteForId(psid);
                    }
                }

                String snapshotFilePath = LaunchOptions.getOpenFile();
                if (snapshotFilePath != null) {
                    // Resolved against the working directory, so a relative path such as
                    // "a.snapshot" becomes absolute.
                    File snapshotFile = new File(snapshotFilePath).getAbsoluteFile();
                    OpenSnapshotAction.openSnapshot(snapshotFile);
                }

                if (ProfilerConfig.isMacOs) {
                    LaunchOptions.flag = true;
                    // Reads and clears LaunchOptions.settingsFile, so a file stored there is
                    // opened here only once.
                    File snapshotFile = LaunchOptions.settingsFile;
                    LaunchOptions.settingsFile = null;
                    Log.info("macOS: handleOpenFile: Main1: snapshotFile=" + snapshotFile);
                    if (snapshotFile != null) {
                        OpenSnapshotAction.openSnapshot(snapshotFile);
                    }
                }

                IdeIntegration.startIntegrationChecker();

                UpdateManager.checkForUpdates();

                UsageStatistics.sendIfDue();
            });

        } catch (Throwable e) {
            // Reached only for failures before or while the two tasks are queued; the trace is
            // printed, then rethrown as IllegalStateException.
            e.printStackTrace();
            throw new IllegalStateException(e);
        }

    }

    /**
     * The first step of a UI start (the profiler's and the build monitor's).
     */
    static void pushSafeEventQueue() {
        final EventQueue systemQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        // Pushed first so that failures in every event queued later, including the two tasks
        // queued after the workspace, are handled by SafeEventQueue.
        systemQueue.push(new SafeEventQueue());
    }

    /**
     * The steps of a UI start on the event thread once its frame is shown, up to and including the
     * license check (the profiler's and the build monitor's).
     */
    static void checkLicense() {
        Main1.ensureTempDirectoriesStatic();

        // The agreement page is shown only while the .agreement-accepted file is missing under
        // yjpDir.
        File agreementAccepted = new File(ProfilerConfig.yjpDir, ".agreement-accepted");
        if (!agreementAccepted.exists()) {
            final LicenseAgreementPage page = new LicenseAgreementPage();
            page.prompt("Acme Java Profiler 2019.1 - Software License Agreement");
        }

        ProxyConfig.install();

        Main1.runLicenseCheck();

        // If no current license exists after the check, startup ends in Asserts.fail.
        if (LicenseManager.getCurrent() == null) {
            Asserts.fail();
        }
    }
}
