/*
 * Windows-only action that collects a system information report. It checks for administrator
 * rights and offers an elevated restart, then asks where to save the report. In a progress dialog,
 * it runs the bundled 32-bit tool, and on 64-bit machines also the 64-bit tool, and writes their
 * combined output to the chosen file. Afterwards it offers to reveal the saved file. A tool
 * failure or a write error is raised as a CleanupException from inside the progress task.
 */
package com.alvero.actions;

import com.alvero.Natives;
import com.alvero.ProfilerConfig;
import com.alvero.clr.ClrProfilerSetup;
import com.alvero.setup.AgentLocator;
import com.alvero.setup.ProcessCommand;
import com.alvero.setup.ProcessResult;
import com.alvero.ui.DesktopUtils;
import com.alvero.ui.FileChooserDialog;
import com.alvero.ui.ProgressDialog;
import com.alvero.ui.RememberedDirectory;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;
import com.alvero.util.FileUtils2;
import com.alvero.util.Log;
import com.alvero.util.StringUtils;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileFilter;

public final class SystemInfoAction extends ActionItem {
    @Override
    public void performAction(UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The action has no path for other systems; on anything other than Windows it goes to
        // Asserts.fail.
        if (!ProfilerConfig.isWindows) {
            Asserts.fail();
        }
        if (!Natives.isAdministrator()) {
            // The choice index follows the option array: 0 restarts elevated and ends this action,
            // 1 continues with limited data, and any other value cancels.
            int choice = Dialogs.showChoiceDialog("Only a limited set of information can be collected\n"
                            + "because the profiler is running under a limited user account.\n\n"
                            + "It is recommended that you restart the profiler as administrator and then repeat the action.",
                    "Warning - Example Studio 2019.1-b117", new String[]{
                            "Restart as Administrator",
                            "Continue Anyway",
                            "Cancel"
                    }, 0, Dialogs.warningIcon());
            if (choice == 0) {
                ClrProfilerSetup.runProfilerElevated();
                return;
            }
            if (choice != 1) {
                return;
            }
        }
        // A null file means the chooser or the overwrite prompt was cancelled, so no tool is run.
        File reportFile = chooseReportFile();
        if (reportFile == null) {
            return;
        }
        // Inside the task, each tool section starts with a dashed line, a "Running <path>" line
        // and another dashed line, all ending in CRLF, followed by that tool's output.
        ProgressDialog progressDialog = new ProgressDialog("Collecting System Information...", 1,
                p -> {
                    p.setIndeterminate(true);
                    StringBuilder output = new StringBuilder();
                    String agentDll32 = AgentLocator.resolveInstallPath("bin/AlveRoTools.exe");
                    output.append("------------------------------------------------------------------------------------\r\n");
                    output.append("Running ").append(agentDll32).append("\r\n");
                    output.append("------------------------------------------------------------------------------------\r\n");
                    appendToolOutput(output, agentDll32);
                    // The 64-bit tool runs in addition to the 32-bit one, not instead of it, so a
                    // 64-bit machine gets two sections.
                    if (AgentLocator.is64BitMachine()) {
                        String agentDll64 = AgentLocator.resolveInstallPath("bin/AlveRoTools64.exe");
                        output.append("------------------------------------------------------------------------------------\r\n");
                        output.append("Running ").append(agentDll64).append("\r\n");
                        output.append("------------------------------------------------------------------------------------\r\n");
                        appendToolOutput(output, agentDll64);
                    }
                    // A write failure is wrapped with the canonical path, so the message names the
                    // exact target file.
                    try {
                        FileUtils2.writeText(reportFile, output.toString());
                    } catch (IOException x) {
                        throw new CleanupException("Error writing file " + FileUtils2.canonicalPath(reportFile), x);
                    }
                });
        // Only a result of 0 leads to the success dialog; any other result ends the action here.
        if (progressDialog.result() != 0) {
            return;
        }
        int opt = Dialogs.showChoiceDialogDefaultIcon("System information has been saved to "
                + FileUtils2.canonicalPath(reportFile), "Example Studio 2019.1-b117", new String[]{
                DesktopUtils.REVEAL_FILE_LABEL, "Close"
        }, 0);
        // Option 0 is the reveal-file label; "Close" does nothing further.
        if (opt == 0) {
            DesktopUtils.revealFile(reportFile);
        }
    }

    /**
     * Returns the file to write, or null when the user cancels the chooser or declines to replace
     * an existing file.
     */
    private static File chooseReportFile() {
        FileChooserDialog dialog = new FileChooserDialog(RememberedDirectory.EXPORT_DIR);
        dialog.setDialogTitle("Save Report to");
        dialog.setFileFilters(new FileFilter[]{new TextFileFilter()});
        if (!dialog.showSaveDialog("Save")) {
            return null;
        }
        File result = dialog.getSelectedFile();
        // A name with no dot gets .txt appended, so "report" becomes "report.txt"; "report.log"
        // and "my.report" are kept as they are.
        if (!result.getName().contains(".")) {
            result = new File(FileUtils2.canonicalPath(result) + ".txt");
        }
        // The existence check runs after the extension is added, so the overwrite prompt refers to
        // the final name.
        if (result.exists()) {
            int opt = Dialogs.showChoiceDialogDefaultIcon("The file " + FileUtils2.canonicalPath(result)
                    + " already exists.\nDo you want to replace existing file?", "Example Studio 2019.1-b117", new String[]{
                    "Replace", "Cancel"
            }, 0);
            if (opt != 0) {
                return null;
            }
            // Write permission is checked only for a file that already exists; writing a new file
            // is tried only later, inside the progress task.
            if (!result.canWrite()) {
                throw new CleanupException("You do not have permissions to write in file \"" + result.getName() + "\"");
            }
        }
        return result;
    }

    private static void appendToolOutput(StringBuilder output, String exe) {
        // Each tool is run with the arguments system-info and -utf8.
        ProcessCommand command = new ProcessCommand(exe, "system-info", "-utf8").setDefaultCharset();
        ProcessResult result = command.executeSafely();
        // A non-zero exit code is logged with the process description and then thrown. This aborts
        // the whole task before writeText, so no report file is written.
        if (result.exitCode != 0) {
            Log.info(exe + " failed: " + result.describe());
            throw new CleanupException("Failed to run " + exe + "\nExit code " + result.exitCode);
        }
        // The tool's stdout lines are joined with CRLF and appended right after the section
        // header.
        output.append(StringUtils.join(result.stdout, "\r\n", true));
    }
}
