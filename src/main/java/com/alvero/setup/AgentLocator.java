/*
 * Finds the profiler's install directory and the native agent library for the running platform,
 * and copies that library into a directory without spaces so that an -agentpath option can name
 * it. getLocation derives the jar from the class's own resource URL, and getInstallDir walks up
 * from it. getPlatform maps ProfilerConfig flags to a Platform, and getAgentPath resolves that
 * platform's library, unless the yjp.agent.path property overrides it. copyAgentToSafePath and
 * getInstalledAgentPath copy the library under getAgentDirectory. Two lazily filled static Boolean
 * fields cache the native bitness check and the ARM float-ABI probe.
 */
package com.alvero.setup;

import com.alvero.Natives;
import com.alvero.ProfilerConfig;
import com.alvero.util.CleanupException;
import com.alvero.util.Checksum;
import com.alvero.util.FileUtils2;
import com.alvero.util.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public final class AgentLocator {
  private AgentLocator() {}

  /**
   * Calculate the decoded URL of code location.
   *
   * @param inputString Source URL.
   */
  @NotNull
  private static String urlDecode(@NotNull final String inputString) {
    // Sizing the buffer to the input length is enough because each char yields at most one byte;
    // "a%20b" fills three bytes, 'a', 0x20 and 'b', so out ends at 3.
    byte[] bytes = new byte[inputString.length()];
    int out = 0;
    for (int i = 0; i < inputString.length(); i++) {
      char ch = inputString.charAt(i);
      if (ch == '%') {
        //noinspection StringBuilderWithoutIntermediateAssignment
        final int value = Integer.parseInt(new StringBuilder().append(inputString.charAt(++i)).append(inputString.charAt(++i)).toString(), 16);
        bytes[out++] = (byte)value;
      } else {
        bytes[out++] = (byte)ch;
      }
    }
    // Decoding as UTF-8 lets multi-byte escapes such as %C3%A9 become one character; only the
    // first out bytes are used.
    return new String(bytes, 0, out, ProfilerConfig.UTF8_CHARSET);
  }

  /**
   * Get the path to the current JAR file.
   *
   * @return The path to the Jar file.
   */
  public static File getJarFile() {
    return getLocation(new AgentLocator().getClass());
  }

  @NotNull
  public static File getLocation(@NotNull final Class aClass) {
    // For example, com.alvero.setup.AgentLocator becomes "/com/alvero/setup/AgentLocator.class".
    final String classfile = '/' + aClass.getName().replace('.', '/') + ".class";
    final URL resource = aClass.getResource(classfile);
    String path = resource.getPath();
    // Strips the class path suffix; a jar URL path such as
    // "file:/opt/p/lib/a.jar!/com/.../X.class" becomes "file:/opt/p/lib/a.jar!", while a plain
    // file URL leaves the classes directory.
    path = path.substring(0, path.length() - classfile.length());
    if ("jar".equals(resource.getProtocol())) {
      // Cuts the trailing "!" separator, leaving "file:/opt/p/lib/a.jar".
      path = path.substring(0, path.lastIndexOf('!'));
    }
    // Jar URLs carry the "file:" prefix and percent escapes, so both are removed before a File is
    // built.
    path = urlDecode(StringUtils.removePrefix(path, "file:"));
    return new File(path).getAbsoluteFile();
  }

  public static File getInstallDir() {
    // Goes from the jar to its directory's parent, so "/opt/p/lib/a.jar" gives "/opt/p".
    final File installDir = getJarFile().getParentFile().getParentFile();
    if (ProfilerConfig.isWindows) {
      final File absoluteDir = installDir.getAbsoluteFile();
      // When the jar sits in a build\tmp layout, two more levels up are taken;
      // "C:\src\proj\build\tmp" yields "C:\src\proj".
      if (absoluteDir.getPath().endsWith("\\build\\tmp")) return absoluteDir.getParentFile().getParentFile();
    }
    return installDir;
  }

  @NotNull
  public static File resolveInstallFile(final String relPath) {
    return new File(getInstallDir(), relPath);
  }

  public static String resolveInstallPath(final String relPath) {
    return resolveInstallFile(relPath).getAbsolutePath();
  }

  public static String getAgentPathForPlatform(final Platform platform) {
    return resolveInstallPath(platform.getLibraryPath());
  }

  /**
   * Holds the result of the native bitness query; it stays null until is64BitMachine is first
   * called.
   */
  private static Boolean is64BitCache = null;

  public static boolean is64BitJvm() {
    // The JVM counts as 64-bit if its data model property is "64" or ProfilerConfig reports amd64.
    return "64".equals(System.getProperty("sun.arch.data.model")) || ProfilerConfig.isAmd64;
  }

  public static boolean is64BitMachine() {
    if (is64BitCache == null) is64BitCache = Natives.is64BitMachine();
    return is64BitCache;
  }

  @NotNull
  public static Bitness getArchitecture(final int pid) {
    // On a 32-bit machine every process is 32-bit, so the per-process native query is skipped;
    // otherwise any reported value other than 32 or 64 gives UNKNOWN.
    if (is64BitMachine()) {
      switch (Natives.getProcessType(pid)) {
        case  32: return Bitness._32;
        case  64: return Bitness._64;
        default:  return Bitness.UNKNOWN;
      }
    } else {
      return Bitness._32;
    }
  }

  @NotNull
  public static String buildAgentOption(@NotNull final String path, final String options) {
    // For example, path "/opt/a/lib.so" with options "port=10001" gives
    // "-agentpath:/opt/a/lib.so=port=10001"; null or empty options omit the '='.
    final StringBuilder option = new StringBuilder(256);
    option.append("-agentpath:");
    option.append(path);
    if (options != null && !options.isEmpty()) {
      option.append('=');
      option.append(options);
    }
    return option.toString();
  }

  /**
   * Caches the readelf probe of the running JVM's launcher, so the external process runs at most
   * once per successful fill.
   */
  private static Boolean armHardFloatCache = null;

  private static boolean isArmHardFloat() {
    if (armHardFloatCache == null) {
      armHardFloatCache = hasVfpAbi(System.getProperty("java.home") + "/bin/java");
    }
    return armHardFloatCache;
  }

  public static boolean hasVfpAbi(@NotNull final String pathToExecutable) {
    try {
      // Runs readelf on the executable and looks for the tag that marks VFP-register argument
      // passing.
      final Process process = Runtime.getRuntime().exec("readelf -A " + pathToExecutable);
      final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      try {
        String line;
        while ((line = reader.readLine()) != null) {
          if (line.contains("Tag_ABI_VFP_args: VFP registers")) return true;
        }
      } finally {
        reader.close();
      }
    } catch (Exception ignore) {}
    return false;
  }

  public static String getAgentPath(final boolean is64bit) {
    // A non-empty yjp.agent.path property takes precedence, and the is64bit argument is then
    // ignored.
    final String overridePath = System.getProperty("yjp.agent.path", "");
    if (!overridePath.isEmpty()) {
      return new File(overridePath).getAbsolutePath();
    } else {
      return getAgentPathForPlatform(getPlatform(is64bit));
    }
  }

  @NotNull
  public static Platform getCurrentPlatform() {
    return getPlatform(is64BitJvm());
  }

  @NotNull
  public static Platform getPlatform(final boolean is64bit) {
    if (ProfilerConfig.isWindows) {
      return is64bit ? Platform.WINDOWS_64 : Platform.WINDOWS_32;
    } else if (ProfilerConfig.isLinux) {
      // AArch64, ARM and ppc64le map to one Platform each regardless of is64bit; ARM picks hard-
      // or soft-float by inspecting the JVM launcher.
      if (ProfilerConfig.isAarch64) return Platform.LINUX_ARM_64;
      if (ProfilerConfig.isArm) return isArmHardFloat() ? Platform.LINUX_ARM_32_HF : Platform.LINUX_ARM_32_SF;
      if (ProfilerConfig.isPpc64le) return Platform.LINUX_PPC_64_LE;
      if (ProfilerConfig.isPpc) return is64bit ? Platform.LINUX_PPC_64 : Platform.LINUX_PPC_32;
      return is64bit ? Platform.LINUX_X86_64 : Platform.LINUX_X86_32;
    } else if (ProfilerConfig.isFreeBsd) {
      return is64bit ? Platform.FREEBSD_64 : Platform.FREEBSD_32;
    } else if (ProfilerConfig.isSunOs) {
      if (System.getProperty("os.arch").startsWith("sparc")) {
        return is64bit ? Platform.SOLARIS_SPARC_64 : Platform.SOLARIS_SPARC_32;
      } else {
        return is64bit ? Platform.SOLARIS_X86_64 : Platform.SOLARIS_X86_32;
      }
    } else if (ProfilerConfig.isHpUx) {
      return is64bit ? Platform.HPUX_64 : Platform.HPUX_32;
    } else if (ProfilerConfig.isAix) {
      return is64bit ? Platform.AIX_64 : Platform.AIX_32;
    } else {
      // macOS has a single Platform for both bitnesses; an operating system matched by no branch
      // throws a RuntimeException without a message.
      if (ProfilerConfig.isMacOs) return Platform.MAC;
      throw new RuntimeException();
    }
  }

  private static long computeChecksum(@NotNull final File... files) {
    // Feeds the bytes of every given file into one Checksum, so the value covers the whole set; an
    // unreadable file aborts with CleanupException.
    final Checksum checksum = new Checksum();
    for (final File file: files) {
      final byte[] data;
      try {
        data = FileUtils2.readFileBytes(file);
      } catch (IOException e) {
        throw new CleanupException("Cannot access the agent file: " + FileUtils2.canonicalPath(file), e);
      }
      checksum.update(data);
    }
    return checksum.getValue();
  }

  public static String copyAgentToSafePath(final boolean is64bit) {
    final String srcPath = getAgentPath(is64bit);
    // The original path is returned unchanged when it contains no space, unless the
    // yjp.force.agent.copy property is "true".
    if (!srcPath.contains(" ") && !"true".equals(System.getProperty("yjp.force.agent.copy"))) return srcPath;
    final File source = new File(srcPath);
    final String tmpDir = getAgentDirectory();
    FileUtils2.makeDirectories(new File(tmpDir));
    final File[] input;
    // On macOS and ppc64le only the 64-bit library is checksummed; elsewhere both libraries are,
    // so the directory name identifies the pair.
    if (ProfilerConfig.isMacOs || ProfilerConfig.isPpc64le) {
      input = new File[] {new File(getAgentPath(true))};
    } else {
      input = new File[] {new File(getAgentPath(false)), new File(getAgentPath(true))};
    }
    final String checksum = StringUtils.toPaddedString(computeChecksum(input), 8);
    final String archSubdir = ProfilerConfig.isMacOs ? "" : File.separator + (is64bit ? "64" : "32");
    final File versionDir = new File(tmpDir, Version.getVersionString() + "." + checksum + archSubdir);
    FileUtils2.makeDirectories(versionDir);
    final File tmp = new File(versionDir, source.getName());
    // An existing copy is reused without comparison, because its directory name already encodes
    // the version and checksum.
    if (!tmp.exists()) {
      try {
        FileUtils2.copyFile(source, tmp);
      } catch (IOException e) {
        throw new CleanupException("Cannot copy the agent to " + FileUtils2.canonicalPath(tmp), e);
      }
    }
    return tmp.getAbsolutePath();
  }

  public static String getInstalledAgentPath(final boolean is64bit) {
    final File source = new File(getAgentPath(is64bit));
    final String tmpDir = getAgentDirectory();
    FileUtils2.makeDirectories(new File(tmpDir));
    // Unlike copyAgentToSafePath, this always uses a fixed "current" directory, so the decision
    // below must judge whether the copy there is stale.
    final String archSubdir = ProfilerConfig.isMacOs ? "current" : "current" + File.separator + (is64bit ? "64" : "32");
    final File currentDir = new File(tmpDir, archSubdir);
    FileUtils2.makeDirectories(currentDir);
    final File tmp = new File(currentDir, source.getName());
    final Version existingVersion = readBuildStamp(tmp);
    boolean doCopy;
    // With a valid stamp, an existing copy from a newer version is kept; an older one is replaced.
    // A missing or invalid stamp always forces a copy.
    if (existingVersion != null && existingVersion.isValid()) {
      doCopy = Version.isSourceBuild() || (Version.CURRENT_VERSION.compareVersion(existingVersion) >= 0);
      if (doCopy) {
        // For the same version, or for a source build, the library is copied only when the two
        // checksums differ.
        if (Version.isSourceBuild() || (Version.CURRENT_VERSION.compareVersion(existingVersion) == 0)) {
          doCopy = computeChecksum(source) != computeChecksum(tmp);
        }
      }
    } else {
      doCopy = true;
    }
    if (doCopy) {
      try {
        FileUtils2.copyFile(source, tmp);
      } catch (IOException e) {
        throw new CleanupException("Cannot copy the agent to " + FileUtils2.canonicalPath(tmp), e);
      }
    }
    try {
      // Reading the copy back turns an unreadable result into a CleanupException before the path
      // is returned.
      FileUtils2.readFileBytes(tmp);
    } catch (IOException e) {
      throw new CleanupException("Cannot access the agent file: " + FileUtils2.canonicalPath(tmp), e);
    }
    return tmp.getAbsolutePath();
  }

  public static String getAgentDirectory() {
    final String tmpDir;
    if (ProfilerConfig.isWindows) {
      // On Windows the directory lives under the PROGRAMDATA environment variable; an unset or
      // empty value fails the same way as one containing a space.
      String pd = StringUtils.nullToEmpty(System.getenv("PROGRAMDATA"));
      if (pd.isEmpty() || pd.contains(" ")) {
        throw new CleanupException(
          "Cannot compose agent path: the profiler installation directory has space characters in its path.\n" +
          "Re-install the profiler to a directory without space characters in its path."
        );
      }
      tmpDir = pd + "\\Acme";
    } else {
      tmpDir = ProfilerConfig.yjpDir.getAbsolutePath();
    }
    // Checked for both branches, because the returned directory ends up inside an -agentpath
    // option.
    if (tmpDir.contains(" ")) {
      throw new CleanupException(
        "Cannot compose agent path: both the profiler installation directory" +
        "  and \"" + tmpDir + "\" have space characters in their paths.\n" +
        "Re-install the profiler to a directory without space characters in its path."
      );
    }
    return tmpDir;
  }

  public static File getOrCreateUiIni() {
    final File file = new File(ProfilerConfig.yjpDir, "ui.ini");
    // The default file is written only when absent, so user edits are never overwritten.
    if (!file.exists()) {
      ProfilerConfig.yjpDir.mkdirs();
      /** @noinspection HardCodedStringLiteral*/
      final StringBuilder builder = new StringBuilder(1024);
      builder.append("-XX:+HeapDumpOnOutOfMemoryError\n");
      builder.append("\n# By default, the UI heap size is 8 GB.\n");
      builder.append("# Uncomment and edit to following line to change the size:\n");
      builder.append("# -Xmx8G\n");
      builder.append("\n# Uncomment if you get the error \"Cannot open snapshot: dominator computing failed\":\n");
      builder.append("# -Dyk.dom=low_mem\n");
      builder.append("\n# Uncomment and edit to use alternate directory for temporary files created while opening snapshots:\n");
      builder.append("# -Dyk.tmp.dir=put_your_directory_here\n");
      builder.append("\n# Uncomment to configure HTTP/SOCKS proxy user and password (if proxy requires authentication):\n");
      builder.append("# -Dyk.proxy.user=put_proxy_user_here\n");
      builder.append("# -Dyk.proxy.password=put_proxy_password_here\n");
      if (ProfilerConfig.isWindows) {
        builder.append("\n# *** Windows only ***\n");
        builder.append("#\n");
        builder.append("# To launch the profiler UI with custom Java, uncomment and edit the line below:\n");
        builder.append("# --java please_put_full_path_here\\javaw.exe\n");
      }
      try {
        FileUtils2.writeText(file, builder.toString());
      } catch (IOException ignore) { }
    }
    return file;
  }

  @Nullable
  private static Version readBuildStamp(@NotNull final File agentLib) {
    final String content;
    try {
      content = FileUtils2.readFileText(agentLib);
    } catch (IOException e) {
      return null;
    }
    // The library is scanned as text for this marker; "full_build_stamp: 5.1.7 " yields the
    // version "5.1.7".
    final String TRAILER = "full_build_stamp: ";
    final int p = content.indexOf(TRAILER);
    if (p < 0) return null;
    final int start = p + TRAILER.length();
    final int end = content.indexOf(' ', start);
    // Null is returned if the file is unreadable, the marker is missing, or no space follows the
    // version.
    if (end < 0) return null;
    return new Version(content.substring(start, end));
  }
}
