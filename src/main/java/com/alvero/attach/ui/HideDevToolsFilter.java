/*
 * Decides whether a discovered process appears in the attach list. A stored preference, on by
 * default, turns on hiding of a fixed set of profiler and development-tool processes, matched by
 * command line or description. While hiding is on, the process with the local pid on a matching
 * host is hidden too.
 */
package com.alvero.attach.ui;

import com.alvero.Natives;
import com.alvero.ProfilerConfig;
import com.alvero.attach.ProcessInfo2;
import com.alvero.settings.BooleanPreference;

import org.jetbrains.annotations.NotNull;

class HideDevToolsFilter {
    /**
     * The field is static, so every filter instance reads and writes the same stored value.
     */
    private static final BooleanPreference hideDevTools = new BooleanPreference("apps.hide-dev-tools", true);

    public HideDevToolsFilter() {
    }

    public void setHideDevTools(boolean hide) {
        hideDevTools.setValue(hide);
    }

    public boolean getHideDevTools() {
        return hideDevTools.getValue();
    }

    // Outside Windows the expected name is compared without its ".exe" suffix
    private static boolean matchesProcessName(@NotNull String name, @NotNull String expected) {
        if (ProfilerConfig.isWindows) {
            return name.equalsIgnoreCase(expected);
        } else {
            // For "idea.exe" the length is 4, so any name starting with "idea" matches,
            // case-sensitively, longer names such as "idea64" included. A name shorter than the
            // prefix does not match. On Windows the whole name must equal the expected one,
            // ignoring case.
            int length = expected.length() - ".exe".length();
            return name.regionMatches(0, expected, 0, length);
        }
    }

    public boolean shouldShow(@NotNull ProcessInfo2 process) {
        if (!this.getHideDevTools()) {
            return true;
        } else {
            // The session name is tested as a command line and the session description as an
            // executable or jar name, by equality, prefix or substring as each entry states.
            String sessionName = process.getSessionName();
            String sessionDesc = process.getSessionDesc();
            // Any hit in this list hides the process; entries checked with matchesProcessName
            // follow the platform rule above.
            if (sessionName.startsWith("com.alvero.Attach") || sessionDesc.equals("yjp") || sessionDesc.equals("yjp.jar") || sessionDesc.equals("contoso") || sessionDesc.equals("contoso.jar") || sessionDesc.startsWith("com.alvero.Main") || sessionDesc.startsWith("Contoso_Analyzer_") || sessionName.contains("com.intellij.database.remote.RemoteJdbcServer") || sessionName.contains("com.intellij.idea.Main") || sessionName.contains("com.intellij.rt.ant.execution.AntMain2") || sessionName.contains("Contents/MacOS/idea") || sessionName.contains("org.gradle.launcher.daemon.bootstrap.GradleDaemon") || sessionName.contains("org.jetbrains.idea.maven.server.RemoteMavenServer") || sessionName.contains("org.jetbrains.jps.cmdline.Launcher") || sessionName.contains("org.jetbrains.kotlin.daemon.KotlinCompileDaemon") || sessionName.contains("org.jetbrains.plugins.scala.nailgun.NailgunRunner") || matchesProcessName(sessionDesc, "idea.exe") || matchesProcessName(sessionDesc, "idea64.exe") || matchesProcessName(sessionDesc, "rider64.exe") || sessionDesc.startsWith("IntelliJIdea201") || sessionName.contains("org.eclipse.equinox.launcher") || matchesProcessName(sessionDesc, "eclipse.exe") || sessionName.contains("oracle.ide.osgi.boot.JDeveloper") || sessionName.contains("org.netbeans.Main") || matchesProcessName(sessionDesc, "netbeans.exe") || matchesProcessName(sessionDesc, "netbeans64.exe") || matchesProcessName(sessionDesc, "jmc.exe") || matchesProcessName(sessionDesc, "jconsole.exe") || sessionName.contains("sbt-launch.jar") || matchesProcessName(sessionDesc, "MemoryAnalyzer.exe")) {
                return false;
            } else {
                // Past the list, the process is shown unless its pid equals LocalAppsNode.localPid
                // and its host id passes Natives.matchHostId. ProcessNode uses the same test to
                // recognise the running profiler UI.
                return process.getPid() != LocalAppsNode.localPid || !Natives.matchHostId(process.getHostId(), true);
            }
        }
    }
}
