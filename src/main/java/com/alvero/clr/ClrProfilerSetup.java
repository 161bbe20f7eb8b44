/*
 * Switches the .NET profiler on and off through the registry, registers the profiler DLLs with
 * regsvr32, and installs or removes IIS modules with appcmd. enable writes the profiling flag and
 * the profiler GUID, reads them back through isProfilerRegistered, and stores the startup options
 * only if that check passes. On a 64-bit machine both the 32-bit and 64-bit variants are handled,
 * 32-bit first. External tools are located under WINDIR and run through ProcessCommand.
 */
package com.alvero.clr;

import com.alvero.Natives;
import com.alvero.config.AgentOptions;
import com.alvero.setup.AgentLocator;
import com.alvero.setup.ProcessCommand;
import com.alvero.setup.ProcessResult;
import com.alvero.settings.Workspace;
import com.alvero.util.ArrayUtil;
import com.alvero.util.CleanupException;
import com.alvero.util.Log;
import com.alvero.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public final class ClrProfilerSetup {
  private static final String NET_FRAMEWORK_KEY = "SOFTWARE\\Microsoft\\.NETFramework";

  private static final String COR_ENABLE_PROFILING_NAME = "COR_ENABLE_PROFILING";
  private static final String COR_PROFILER_NAME = "COR_PROFILER";

  /**
   * Package-visible because CLRNatives creates this key, and only this one, before writing to it.
   */
  static final String YNP_KEY = "SOFTWARE\\YNP";

  private static final String MODULE_NAME_64 = "AlveRo64";
  private static final String MODULE_NAME_32 = "AlveRo32";

  public static void enable(AgentOptions options) {
    CLRNatives.setRegistryInt(NET_FRAMEWORK_KEY, COR_ENABLE_PROFILING_NAME, 1);
    CLRNatives.setRegistryString(NET_FRAMEWORK_KEY, COR_PROFILER_NAME, CLRNatives.getProfilerGUID());
    // The CORECLR values are added only when the debugging component and the main install report
    // the same version, starting at 4 or higher.
    if (isSilverlightDebuggable()) {
      CLRNatives.setRegistryInt(NET_FRAMEWORK_KEY, "CORECLR_ENABLE_PROFILING", 1);
      CLRNatives.setRegistryString(NET_FRAMEWORK_KEY, "CORECLR_PROFILER", CLRNatives.getProfilerGUID());
    }
    // A failed read-back is reported as lack of registry access, and STARTUP_OPTIONS is left
    // unwritten.
    if (!isProfilerRegistered())
      throw new CleanupException("Cannot enable profiling. Reason: no access to registry.");
    CLRNatives.setRegistryString(YNP_KEY, "STARTUP_OPTIONS", options.toOptionString());
  }

  public static void disable() {
    CLRNatives.setRegistryInt(NET_FRAMEWORK_KEY, COR_ENABLE_PROFILING_NAME, 0);
    if (isSilverlightDebuggable())
      CLRNatives.setRegistryInt(NET_FRAMEWORK_KEY, "CORECLR_ENABLE_PROFILING", 0);
  }

  private static boolean isRegisteredInView(boolean prof64) {
    // True only when the flag is exactly 1 and the stored GUID matches. A missing string fails the
    // test because the native GUID is the receiver of equals.
    return Natives.getWinRegIntValue(NET_FRAMEWORK_KEY, COR_ENABLE_PROFILING_NAME, prof64) == 1 &&
            CLRNatives.getProfilerGUID().equals(Natives.getWinRegStringValue(
                    3, NET_FRAMEWORK_KEY, COR_PROFILER_NAME, prof64));
  }

  public static boolean isProfilerRegistered() {
    if (AgentLocator.is64BitMachine()) {
      return isRegisteredInView(true) && isRegisteredInView(false);
    } else {
      return isRegisteredInView(false);
    }
  }

  public static boolean isSilverlightDebuggable() {
    String debugVersion = Natives.getWinRegStringValue(3, "software\\microsoft\\silverlight\\Components\\Debugging", "Version", false);
    if (StringUtils.isNullOrEmpty(debugVersion))
      return false;
    String silverlightVersion = Natives.getWinRegStringValue(3, "software\\microsoft\\silverlight", "Version", false);
    if (StringUtils.isNullOrEmpty(silverlightVersion))
      return false;
    // Only the first character is compared, so "4.0" or "5.1" passes while "10.0" fails because
    // '1' < '4'. Both versions must also be equal.
    return silverlightVersion.charAt(0) >= '4' && silverlightVersion.equals(debugVersion);
  }

  private static boolean registerDll(boolean agent64) {
    String path = AgentLocator.getAgentPath(agent64);
    if (CLRNatives.isDllRegistered(path, agent64))
      return true;
    String windir = StringUtils.orDefault(System.getenv("WINDIR"), "");
    if (windir.isEmpty()) return false;
    // A 32-bit DLL on a 64-bit machine goes through the syswow64 regsvr32; every other case uses
    // the system32 one.
    String registerDllTool = windir + (AgentLocator.is64BitMachine() && !agent64 ? "\\syswow64\\regsvr32.exe" : "\\system32\\regsvr32.exe");
    Log.info("Trying to register DLL: \"" + registerDllTool + "\" /s \"" + path + "\"");
    try {
      // Errors from the tool are only logged; the final isDllRegistered call decides the result.
      new ProcessCommand(registerDllTool, "/s", path).execute();
    } catch (Throwable e) {
      Log.error(e);
    }
    return CLRNatives.isDllRegistered(path, agent64);
  }

  public static boolean registerProfilerDlls() {
    // The 32-bit DLL is always tried first. The 64-bit one is tried only on a 64-bit machine, and
    // only if the 32-bit registration succeeded.
    return registerDll(false) && (!AgentLocator.is64BitMachine() || registerDll(true));
  }

  public static void enableIis(AgentOptions options) {
    if (options == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // IIS options are kept in their own value, separate from the STARTUP_OPTIONS value written by
    // enable.
    CLRNatives.setRegistryString(YNP_KEY, "STARTUP_OPTIONS_IIS", options.toOptionString());
    installIisModule(false);
    if (AgentLocator.is64BitMachine())
      installIisModule(true);
  }

  public static void uninstallIisModules() {
    uninstallIisModule(false);
    if (AgentLocator.is64BitMachine())
      uninstallIisModule(true);
  }

  private static void installIisModule(boolean profiler64) {
    String path = AgentLocator.getAgentPath(profiler64);
    runAppCmd("install", "module",
            "/name:" + (profiler64 ? MODULE_NAME_64 : MODULE_NAME_32),
            "/image:" + path,
            (profiler64 ? "/preCondition:bitness64" : "/preCondition:bitness32")
    );
  }

  private static void uninstallIisModule(boolean profiler64) {
    runAppCmd("uninstall", "module",
            profiler64 ? MODULE_NAME_64 : MODULE_NAME_32
    );
  }

  public static boolean isIisModuleInstalled() {
    ProcessResult result32 = runAppCmd("list", "modules", MODULE_NAME_32);
    // A null result, a non-zero exit code, or output without the module name all count as not
    // installed. The 64-bit module is queried only after the 32-bit one passes.
    boolean res = result32 != null && result32.exitCode == 0 && result32.getOutput().contains(MODULE_NAME_32);
    if (res && AgentLocator.is64BitMachine()) {
      ProcessResult result64 = runAppCmd("list", "modules", MODULE_NAME_64);
      return result64 != null && result64.exitCode == 0 && result64.getOutput().contains(MODULE_NAME_64);
    }
    return res;
  }

  private static ProcessResult runAppCmd(String... parameters) {
    if (parameters == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    String windir = StringUtils.orDefault(System.getenv("WINDIR"), "");
    // Without WINDIR, appcmd cannot be located, so nothing runs; isIisModuleInstalled treats this
    // null as not installed.
    if (windir.isEmpty()) { Log.info("WINDIR is empty"); return null; }
    String registerDllTool = windir + "\\system32\\inetsrv\\appcmd.exe";
    ArrayList<String> list = new ArrayList<String>(Arrays.asList(parameters));
    list.add(0, registerDllTool);
    Log.info("Trying to execute: " + StringUtils.joinList(" ", list, "\n", false));
    try {
      return new ProcessCommand(ArrayUtil.toStringArray(list)).execute();
    } catch (Throwable e) {
      Log.error(e);
      return null;
    }
  }

  /**
   * Quotes the executable path if it contains whitespace and appends rest after one space; for
   * example, C:\Program Files\app.exe with rest -x gives "C:\Program Files\app.exe" -x. A trailing
   * backslash is doubled before the closing quote so it is not read as escaping it. A path that is
   * already quoted at both ends is kept as is, and one that only starts with a quote is rejected.
   */
  public static String buildCommandLine(String exe, String rest) {
    if (exe == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (rest == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    StringBuilder cmd = new StringBuilder();
    String path = new File(exe).getPath();
    if (path.contains(" ") || path.contains("\t")) {
      // The path contains whitespace here, so it is non-empty and charAt(0) cannot throw.
      if (path.charAt(0) != '\"') {
        cmd.append('\"').append(path);
        if (path.endsWith("\\"))
          cmd.append("\\");
        cmd.append('\"');
      } else if (path.endsWith("\"")) {
        cmd.append(path);
      } else {
        throw new CleanupException("Non matching double quote characters in the executable name");
      }
    } else {
      cmd.append(path);
    }
    cmd.append(' ').append(rest);
    return cmd.toString();
  }

  public static void runProfilerElevated() {
    // Everything is saved first, because the workspace exits once the elevated process has
    // started.
    Workspace.saveAllSafely();
    String profilerPath = AgentLocator.resolveInstallPath("bin\\profiler.exe");
    // Null means the elevated launch did not happen; the exception is raised before exit, so the
    // workspace stays open.
    if (Natives.runAsAdministrator(profilerPath, "", false, false) == null) {
      String msg = "Failed to run profiler as administrator: " + profilerPath;
      Log.error(msg, null);
      throw new CleanupException(msg);
    }
    Workspace.current().exit();
  }
}
