/*
 * Attaches the profiling agent to a running JVM by starting a separate Java process that runs
 * com.alvero.Attach with the target PID, agent library path and agent options. attachWithOverrides
 * creates an instance, which records the target's bitness and launcher path. It reads the
 * launcher's `java -version` output to reject some VMs or pick a special mode, then tries a 64-bit
 * attach and/or a 32-bit attach. Each attempt calls setBitness before launchAttachProcess, because
 * setBitness sets is64Bit and recomputes javaPath, both of which the launch reads.
 * launchAttachProcess builds the classpath from the agent classes and attach JARs, polls the child
 * process and the attach marker files, and returns 0 or an error code.
 */
package com.alvero.attach;

import com.alvero.Natives;
import com.alvero.ProfilerConfig;
import com.alvero.attach2.AttachResult;
import com.alvero.setup.AgentLocator;
import com.alvero.setup.Bitness;
import com.alvero.setup.Platform;
import com.alvero.setup.ProcessCommand;
import com.alvero.setup.ProcessResult;
import com.alvero.setup.Version;
import com.alvero.util.ArrayUtil;
import com.alvero.util.AttachMarker;
import com.alvero.util.FileUtils2;
import com.alvero.util.Log;
import com.alvero.util.ObjectRef;
import com.alvero.util.StringUtils;
import com.alvero.util.Assertions;
import com.alvero.util.UnexpectedValueException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Attaches the profiling agent to the specified process.
 */
public final class JvmAttacher2 {
  private final int pid;
  private final boolean forceAgentLoad;
  private final String agentOptions;
  
  /**
   * Java executable for the helper process under the current is64Bit; null when
   * resolveJavaExecutable finds none, which makes launchAttachProcess return 37.
   */
  private String javaPath;
  
  /**
   * Read only by resolveJavaExecutable, and only for the matching bitness.
   */
  private String overridePath32;
  private String overridePath64;
  
  /** True iff the target JVM is treated as 64 bit. */
  private boolean is64Bit;
  
  /**
   * Bitness reported for the target PID; UNKNOWN leaves both the 64-bit and the 32-bit attempts
   * open.
   */
  private final Bitness processType;

  /**
   * Target's own launcher path, or null unless getProcessExecutablePath accepted it; used in
   * OpenJ9 and Java 11 special modes and as the last fallback executable.
   */
  private final String detectedJavaPath;

  private boolean openJ9Detected;

  /**
   * Enabled only when the system property yjp.java11.special.attach is exactly "true".
   */
  private static final boolean java11SpecialAttach = "true".equals(System.getProperty("yjp.java11.special.attach"));
  private boolean java11SpecialDetected;

  /**
   * When the agent JAR file is named test-java6.jar, the attach JARs and the native library are
   * looked up beside that JAR instead of in the installation directory.
   */
  private static final boolean runningFromTestJar = AgentLocator.getJarFile().getName().equals("test-java6.jar");

  private JvmAttacher2(int pid, String agentOptions, boolean forceAgentLoad) {
    this.pid = pid;
    this.agentOptions = agentOptions;
    this.forceAgentLoad = forceAgentLoad;
    processType = AgentLocator.getArchitecture(pid);
    Log.info("Process type (PID=" + pid + "): " + processType);
    // Must be assigned before setBitness below, because resolveJavaExecutable falls back to
    // detectedJavaPath.
    detectedJavaPath = getProcessExecutablePath();
    // With UNKNOWN bitness javaPath stays null here; the attempts in attachWithOverrides call
    // setBitness themselves.
    if (processType != Bitness.UNKNOWN) {
      setBitness(processType == Bitness._64);
    }
  }

  //
  // API METHODS    
  //
  
  /**
   * @param pid PID of the JVM.
   * @param agentOptions command-line options for the agent.
   */
  @NotNull
  public static AttachResult attach(int pid, String agentOptions, boolean forceAgentLoad) {
    return attachWithOverrides(pid, agentOptions, null, null, forceAgentLoad);
  }
  
  /**
   * @param pid PID of the JVM.
   * @param agentOptions command-line options for the agent.
   */
  @NotNull
  public static AttachResult attachWithOverrides(int pid, String agentOptions, String path32, String path64, boolean forceAgentLoad) {
    final JvmAttacher2 instance = new JvmAttacher2(pid, agentOptions, forceAgentLoad);
    // Overrides arrive after the constructor has already resolved javaPath, so they take effect
    // only through the setBitness calls made by each attempt.
    instance.setOverridePath32(path32);
    instance.setOverridePath64(path64);
    
    final AttachResult result = new AttachResult();

    // The version checks run only when the target's launcher path is known; otherwise the attach
    // goes ahead unchecked.
    if (instance.detectedJavaPath != null) {
      String version = readJavaVersion(instance.detectedJavaPath);
      Log.info("Process Java version (PID=" + pid + "): " + version);

      if (version != null) {
        // Codes 38 (IBM J9 that is not OpenJ9) and 39 go in error32 whatever the bitness; 39 is
        // returned for any output that matches none of the 1.6 to 12 prefixes in isJava13OrLater.
        if (isIbmJ9Vm(version)) {
          result.error32 = 38;
          return result;
        }

        if (isJava13OrLater(version)) {
          result.error32 = 39;
          return result;
        }

        // OpenJ9 is checked first, so Java 11 special mode is never set for an OpenJ9 VM.
        if (isOpenJ9(version)) {
          instance.openJ9Detected = true;

        } else if (java11SpecialAttach && isJava11Or12(version)) {
          instance.java11SpecialDetected = true;
        }
      }
    }


    // Code 36 means the PID is not live; polling in launchAttachProcess uses the same code.
    if (!Natives.isLivePid(pid)) {
      result.error32 = 36;
      return result;
    }
        
    // try 64-bit attach on a 64-bit machine unless the process is known to be 32-bit
    final boolean needTo64 = AgentLocator.is64BitMachine() && instance.processType != Bitness._32;

    // Example: a target of UNKNOWN bitness on a 64-bit machine gets both attempts, and if both
    // fail, error64 and error32 are both filled. Any success returns a fresh AttachResult with no
    // error codes set.
    if (needTo64) {
      instance.setBitness(true);
      int attachResultCode = instance.launchAttachProcess();
      if (attachResultCode == 0) return new AttachResult();

      result.error64 = attachResultCode;
    }
    
    if (instance.processType != Bitness._64) {
      instance.setBitness(false);
      int attachResultCode = instance.launchAttachProcess();
      if (attachResultCode == 0) return new AttachResult();

      result.error32 = attachResultCode;
    }
    
    return result;
  }

  /**
   * Launches the attach process.
   * @return 0 if the attach seems to have succeeded, non-zero error code otherwise.
   */
  public int launchAttachProcess() {
    // In OpenJ9 or Java 11 special mode the helper runs on the target's own launcher, and javaPath
    // from setBitness is ignored.
    String jvmPath = openJ9Detected || java11SpecialDetected? detectedJavaPath : javaPath;
    if (jvmPath == null) {
      Log.info((is64Bit ? "Cannot attach as to a 64-bit JVM: " : "Cannot attach as to a 32-bit JVM: ") + "Java executable not found");
      return 37;
    }
    
    StringBuilder cpStr = new StringBuilder();

    // The classpath starts with the compiled class directories for a source build, otherwise with
    // the agent JAR.
    if (Version.isSourceBuild()) {
      cpStr.append(AgentLocator.resolveInstallPath("classes/main_java6"));
      cpStr.append(File.pathSeparator).append(AgentLocator.resolveInstallPath("classes/java6_shared"));
    } else {
      cpStr.append(AgentLocator.getJarFile().getAbsolutePath());
    }

    // Java 11 special mode adds no attach JARs, only the agent classes.
    if (!java11SpecialDetected) {
      ObjectRef<File> openJ9AttachJar = new ObjectRef<File>();
      // findInstallFile always returns a File without checking that it exists, so tmp can be null
      // only in the tools.jar branch of findAttachJar.
      File tmp = findAttachJar(jvmPath, openJ9Detected, openJ9AttachJar);
      if (tmp == null) {
        Log.info((is64Bit ? "Cannot attach as to a 64-bit JVM: " : "Cannot attach as to a 32-bit JVM: ") + "attach JARs could not be found; installation directory: " + AgentLocator.getInstallDir().getAbsolutePath());
        return 32;
      } else {
        cpStr.append(File.pathSeparator).append(tmp);
        if (openJ9AttachJar.isSet()) {
          cpStr.append(File.pathSeparator).append(openJ9AttachJar.requireValue());
        }
      }
    }

    File attachLibrary = findAttachLibrary(is64Bit);
    // The library path is the directory holding the native attach library, and it is left out when
    // no library file is found.
    String libPathArgs = attachLibrary == null? null : "-Djava.library.path=" + attachLibrary.getParentFile().getAbsolutePath();

    String agentPath = getAgentPath(is64Bit);

    // removeNulls drops the absent optional arguments. The -d64/-d32 flag is added only on
    // non-Linux Unix when isJava10OrLater, which starts jvmPath once more with -version, reports
    // false.
    String[] cmd = ArrayUtil.removeNulls(
      jvmPath,
      (ProfilerConfig.isNonLinuxUnix && !isJava10OrLater(jvmPath) ? (is64Bit? "-d64" : "-d32") : null),
      "-Dfile.encoding=UTF-8",
      "-cp",
      cpStr.toString(),
      libPathArgs,
      "com.alvero.Attach",
      Integer.toString(pid),
      agentPath,
      agentOptions
    );
    
    Log.info((is64Bit ? "Trying to attach as to a 64-bit JVM:\n" : "Trying to attach as to a 32-bit JVM:\n") + joinCommand(cmd));
    
    Future<ProcessResult> future = new ProcessCommand(cmd)
      .setDefaultCharset()
      .setCaptureOutput(true)
      .executeAsync();
    
    // 35 is returned if the helper is still running after polling and nothing else was detected.
    int exitCode = 35;
    
    final int maxPolls = 30;
    // At most 30 polls 500 ms apart, about 15 seconds. The break inside the marker scan only
    // leaves that scan, so polling goes on until the helper exits, the target dies (36) or the
    // polls run out.
    for (int i = 0; i < maxPolls && !future.isDone(); i++) {
      Assertions.sleep(500L);

      if (!Natives.isLivePid(pid)) {
        exitCode = 36;
        break;
      }

      AttachMarker[] recentMarkers = AttachMarker.readRecent(1);
      if (recentMarkers != null) {
        for (AttachMarker marker: recentMarkers) {
          if (marker.pid == pid) {
            Log.info("Attached (detected with marker)");
            exitCode = 0;
            break;
          }
        }
      }
    }

    // The helper has not exited: the code is 0 if a marker for this PID was seen, 36 if the target
    // died, 35 otherwise.
    if (!future.isDone()) {
      // the attach process is still running: report what was detected while polling
      return exitCode;
    }

    ProcessResult result;
    try {
      // Any failure of the finished future is rethrown unchecked.
      result = future.get();
    } catch (Throwable e) {
      throw new RuntimeException(e);
    }

    Log.info((result.exitCode == 0? "Success:\n" : "Command failed:\n") + result.describe());
    // A marker-detected success wins over the helper's own exit code: a marker seen plus helper
    // exit 1 gives 0; with no marker, the helper's exit code is the result.
    return exitCode == 0 ? 0 : result.exitCode;
  }

  /**
   * Reads stdout and stderr lines together; an undetectable version counts as not 10+.
   */
  private static boolean isJava10OrLater(@NotNull String jvmPath) {
    String[] command = { jvmPath, "-version" };
    ProcessResult result = new ProcessCommand(command).setDefaultCharset().setCaptureOutput(true).executeSafely();
    List<String> versionLines = new ArrayList<String>();
    versionLines.addAll(Arrays.asList(result.stdout));
    versionLines.addAll(Arrays.asList(result.stderr));

    Boolean java10 = detectJava10Plus(versionLines);
    if (java10 != null) {
      Log.info("detected Java 10+ = " + java10 + " for " + jvmPath);
      return java10;

    } else {
      Log.info("warning: cannot detect Java version of " + jvmPath + "\n" + result.describe());
      return false;
    }
  }

  @Nullable
  public static Boolean detectJava10Plus(@NotNull List<String> lines) {
    for (String line : lines) {
      String value;
      String bracePrefix = "java version \"";
      String openJdkBracePrefix = "openjdk version \"";
      if (line.startsWith(bracePrefix)) {
        value = StringUtils.substringAfter(line, bracePrefix);

      } else if (line.startsWith(openJdkBracePrefix)) {
        value = StringUtils.substringAfter(line, openJdkBracePrefix);

      } else {
        continue;
      }
      String value2 = StringUtils.substringBefore(value, "\"");
      String value3 = StringUtils.substringBefore(value2, ".");
      Integer majorVersion = StringUtils.parseIntOrNull(value3);
      if (majorVersion != null) {
        return majorVersion >= 10;
      }
    }
    return null;
  }

  @Nullable
  private static String readJavaVersion(@NotNull String path) {
    ProcessResult result = new ProcessCommand(path, "-version")
      .setDefaultCharset()
      .executeSafely();
    
    return result.exitCode == 0? result.getOutput() : null;
  }
  
  /**
   * Tries to detect path to 64-bit JVM.
   * @return path to 64-bit java executable, or null if 64-bit JVM is not known.
   */
  @Nullable
  private static String findJava64Path(boolean is64Bit) {
    if (!is64Bit) return null;
    
    Platform platform = AgentLocator.getCurrentPlatform();
    if (platform != Platform.WINDOWS_64 && platform != Platform.LINUX_X86_64) return null;
    
    File file = AgentLocator.resolveInstallFile(ProfilerConfig.isWindows ? "jre64\\bin\\javaw.exe" : "jre64/bin/java");
    
    return file.isFile() ? file.getAbsolutePath() : null;
  }
  
  /** @return path to java executable, or null if not known. */
  @Nullable
  private String resolveJavaExecutable() {
    if (is64Bit && overridePath64 != null) return overridePath64; // explicit 64-bit override
    if (!is64Bit && overridePath32 != null) return overridePath32; // explicit 32-bit override
    
    if (AgentLocator.is64BitJvm() == is64Bit || // bitness of VMs match
      (ProfilerConfig.isNonLinuxUnix && !ProfilerConfig.isVersionNumeric))
    {
      File file = new File(FileUtils2.javaExecutablePath(forceAgentLoad));
      if (file.isFile()) return file.getAbsolutePath();
    }
    
    String java64 = findJava64Path(is64Bit); // 64-bit java looked for in installation directory
    if (java64 != null) return java64;
    
    return detectedJavaPath;
  }

  /**
   * Accepts only an absolute path whose base name is java.exe or javaw.exe (any case) on Windows,
   * or exactly java elsewhere; e.g. /opt/jdk/bin/java is kept and a bare "java" is rejected.
   */
  private String getProcessExecutablePath() {
    String path = Natives.getProcessPathByPid(pid);
    Log.info("Process path (PID=" + pid + "): " + path);

    if (!new File(path).isAbsolute()) {
      Log.info("The process path is not absolute, we won't use it");
      return null;
    }
    if (ProfilerConfig.isWindows) {
      String baseName = StringUtils.baseName(path, "/\\");
      if (baseName.equalsIgnoreCase("java.exe") || baseName.equalsIgnoreCase("javaw.exe")) {
        return path;
      }
    } else {
      String baseName = StringUtils.lastSegment(path, '/');
      if (baseName.equals("java")) {
        return path;
      }
    }
    Log.info("The process executable is not the standard Java launcher, we won't use it");
    return null;
  }
  
  /**
   * Sets the bitness of the process to be attached to and resolves the java executable to use.
   */
  public void setBitness(boolean b) {
    is64Bit = b;
    javaPath = resolveJavaExecutable();
  }
  
  /**
   * Sets the path to 32-bit JVM.
   */
  private void setOverridePath32(String s) {
    overridePath32 = s;
  }
  
  /**
   * Sets the path to 64-bit JVM.
   */
  private void setOverridePath64(String s) {
    overridePath64 = s;
  }
  
  @NotNull
  private String getAgentPath(boolean is64Bit) {
    String agentPath = System.getProperty("yjp.agent.path", "");
    if (!agentPath.isEmpty()) {
      String absPath = new File(agentPath).getAbsolutePath();
      return absPath;
    } else {
      Platform platform;
      if (ProfilerConfig.isArm) {
        boolean vfpPlatform = AgentLocator.hasVfpAbi(Natives.getProcessPathByPid(pid));
        platform = vfpPlatform ? Platform.LINUX_ARM_32_HF : Platform.LINUX_ARM_32_SF;
      } else {
        platform = AgentLocator.getPlatform(is64Bit);
      }

      String agentPathForPlatform = AgentLocator.getAgentPathForPlatform(platform);
      return agentPathForPlatform;
    }
  }
  
  /**
   * From the test JAR the library sits beside it and its name depends only on the OS; otherwise it
   * is looked up in the installation's directory for the platform of the given bitness.
   */
  private static File findAttachLibrary(boolean is64Bit) {
    File file;
    if (runningFromTestJar) {
      File dir = AgentLocator.getJarFile().getParentFile();
      if (ProfilerConfig.isWindows) {
        file = new File(dir, "attach.dll");
      } else if (ProfilerConfig.isMacOs) {
        file = new File(dir, "libattach.dylib");
      } else {
        file = new File(dir,"libattach.so");
      }
      return file.isFile() ? file : null;
    } else {
      return findNativeLibrary(AgentLocator.getPlatform(is64Bit));
    }
  }

  /**
   * Returns null when the expected library file is absent; MAC and the two Windows platforms have
   * their own file names, and every other platform uses libattach.so.
   */
  public static File findNativeLibrary(Platform platform) {
    File file;
    File dir = AgentLocator.resolveInstallFile(platform.getPlatformDir());
    switch (platform) {
      case MAC:
        file = new File(dir, "libattach.dylib"); break;

      case WINDOWS_32:
      case WINDOWS_64:
        file = new File(dir, "attach.dll"); break;

      default:
        file = new File(dir, "libattach.so"); break;
    }
    return file.isFile() ? file : null;
  }

  @Nullable
  private static File findAttachJar(@NotNull String jvmPath, boolean openJ9, @NotNull ObjectRef<File> openJ9AttachJar) {
    if (ProfilerConfig.isHpUx) {
      return findInstallFile("attach-hpux.jar");

    } else if (openJ9) {
      if (ProfilerConfig.isWindows) {
        return findInstallFile("attach-windows-openj9.jar");

      } else if (ProfilerConfig.isLinux) {
        return findInstallFile("attach-linux-openj9.jar");

      } else if (ProfilerConfig.isAix) {
        return findInstallFile("attach-aix-openj9.jar");

      } else {
        throw new RuntimeException("Unknown OS for OpenJ9; OS=" + ProfilerConfig.osName);
      }

      // todo case where both OpenJ9 and Hotspot are available at the same time?
    } else if (findAttachLibrary(true) != null) {
      // hotspot VM
      if (ProfilerConfig.isWindows) {
        openJ9AttachJar.setValue(findInstallFile("attach-windows.jar"));

      } else if (ProfilerConfig.isLinux) {
        openJ9AttachJar.setValue(findInstallFile("attach-linux.jar"));

      } else if (ProfilerConfig.isMacOs) {
        openJ9AttachJar.setValue(findInstallFile("attach-macos.jar"));

      } else if (ProfilerConfig.isSunOs) {
        openJ9AttachJar.setValue(findInstallFile("attach-solaris.jar"));

      } else if (ProfilerConfig.isFreeBsd) {
        openJ9AttachJar.setValue(findInstallFile("attach-freebsd.jar"));

      } else {
        throw new UnexpectedValueException(ProfilerConfig.osName);
      }
      return findInstallFile("attach.jar");

    } else {
      // Attach Library not detected; trying to attach the old fashioned way
      File jvmDir = new File(jvmPath).getParentFile();
      if (jvmDir == null) return null;
      
      File file = new File(jvmDir.getParent(), "lib/tools.jar");
      return file.isFile() ? file : null;
    }
  }
  
  @NotNull
  private static File findInstallFile(@NotNull String relPath) {
    File file;
    
    if (runningFromTestJar) {
      File dir = AgentLocator.getJarFile().getParentFile();
      file = new File(dir, relPath);
    } else {
      file = AgentLocator.resolveInstallFile("lib/" + relPath);
    }
    
    return file;
  }

  private static String joinCommand(String[] arr) {
    // Used only to format the command for the log.
    return StringUtils.joinWithPrefix("  ", arr, "\n", true);
  }

  // Wait for marker and return its "result". Return 0 in case if nothing is found.
  public static int waitForMarker(int timeoutSeconds, int pid) {
    // One check per second; a zero or negative timeout returns 0 at once. The first marker for the
    // PID gives its result, so a marker result of 0 cannot be told apart from a timeout.
    for (int i = 0; i < timeoutSeconds; i++) {
      Assertions.sleep(1000L);

      AttachMarker[] recentMarkers = AttachMarker.readRecent(1);
      if (recentMarkers == null) continue;

      for (AttachMarker marker: recentMarkers) {
        if (marker.pid == pid) {
          return marker.result;
        }
      }
    }

    return 0;
  }

  /**
   * Output containing "IBM J9 VM" counts as J9 only when it does not also contain "OpenJ9".
   */
  public static boolean isIbmJ9Vm(@NotNull String javaVersionOutput) {
    return javaVersionOutput.contains("IBM J9 VM")
            && !isOpenJ9(javaVersionOutput);
  }

  public static boolean isOpenJ9(@NotNull String versionOutput) {
    return versionOutput.contains("OpenJ9");
  }

  public static boolean isJava11Or12(@NotNull String versionOutput) {
    String lower = versionOutput.toLowerCase();
    // Case-insensitive, so both `java version "11` and `openjdk version "12` match.
    return lower.contains("version \"11")
            || lower.contains("version \"12");
  }

  public static boolean isJava13OrLater(@NotNull String versionOutput) {
    String lower = versionOutput.toLowerCase();
    // True whenever none of the listed prefixes appear: `openjdk version "17.0.1"` gives true,
    // `java version "1.8.0"` gives false, and unrecognised output also gives true.
    return !(lower.contains("java version \"1.6")
            || lower.contains("java version \"1.7")
            || lower.contains("java version \"1.8")
            || lower.contains("java version \"9")
            || lower.contains("java version \"10")
            || lower.contains("java version \"11")
            || lower.contains("java version \"12")

            || lower.contains("openjdk version \"1.6")
            || lower.contains("openjdk version \"1.7")
            || lower.contains("openjdk version \"1.8")
            || lower.contains("openjdk version \"9")
            || lower.contains("openjdk version \"10")
            || lower.contains("openjdk version \"11")
            || lower.contains("openjdk version \"12")
    );
  }
}
