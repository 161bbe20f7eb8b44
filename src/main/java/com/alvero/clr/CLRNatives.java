/*
 * Bridge to native code for the CLR profiler. Most members are native methods backed by the
 * library loaded in the static initializer. The registry helpers write or delete each value twice,
 * once for each value of the boolean view flag passed to Natives, so both registry views end up
 * holding the same value.
 */
package com.alvero.clr;

import com.alvero.Natives;

public final class CLRNatives {
  static {
    // Runs once when the class initializes, before any native method here can be linked.
    Natives.loadNativeLibrary();
  }

  public static synchronized native boolean startIIS();
  public static synchronized native boolean stopIIS();
  public static synchronized native boolean isIISInstalled();
  public static native boolean isDllRegistered(String path, boolean profiler64);
  public static native String[] getAssemblyProbeErrorsAndTypeNames(String assemblyPath);

    public static native String getProfilerGUID();

  public static native String getManagedProcesses();
  public static native String attach(int pid);
  public static void setRegistryString(String keyPath, String name, String value) {
    createRegistryKeys(keyPath);
    Natives.setWinRegStringValue(keyPath, name, value, true);
    Natives.setWinRegStringValue(keyPath, name, value, false);
  }

  private static void createRegistryKeys(String keyPath) {
    // Keys are created only for YNP_KEY; values under any other path are written without a create
    // step.
    if (!ClrProfilerSetup.YNP_KEY.equals(keyPath))
      return;
    Natives.createWinRegKey(keyPath, true);
    Natives.createWinRegKey(keyPath, false);
  }

  public static void setRegistryInt(String keyPath, String name, int value) {
    createRegistryKeys(keyPath);
    Natives.setWinRegIntValue(keyPath, name, value, true);
    Natives.setWinRegIntValue(keyPath, name, value, false);
  }

  public static void deleteRegistryValue(String keyPath, String name) {
    Natives.deleteWinRegValue(keyPath, name, true);
    Natives.deleteWinRegValue(keyPath, name, false);
  }

  public static native int exec(String path, String cmdLine, String printProcessPID);

  public static native boolean isRuntimeV4(int pid);
}
