/*
 * Fills in an unknown bitness by running the JDK's java launcher with -version and checking its
 * output; a bitness that is already known is left unchanged.
 */
package com.alvero.d;

import com.alvero.ProfilerConfig;
import com.alvero.setup.Bitness;
import com.alvero.setup.ProcessCommand;
import com.alvero.setup.ProcessResult;
import com.alvero.util.Assertions;

import java.io.File;

/** Settles the JVM kind of a run from the JDK that starts it. */
public final class JdkBitness {
  private JdkBitness() {
  }

  /** A kind chosen in the settings stays; a null JDK path, or a JDK that does not run, leaves it unknown. */
  public static void settle(RunSettings options, String jdkPath) {
    if (options.bitness != Bitness.UNKNOWN || jdkPath == null) {
      return;
    }
    // The launcher path depends on the platform flag, for example <jdk>/bin/java or
    // <jdk>\bin\java.exe.
    String java = new File(jdkPath, ProfilerConfig.isWindows ? "bin\\java.exe" : "bin/java").getPath();
    ProcessResult result = new ProcessCommand(java, "-version").setDefaultCharset().executeSafely();
    // A non-zero exit keeps UNKNOWN; a zero exit sets 64 or 32 from the version text.
    if (result.exitCode == 0) {
      options.bitness = Assertions.isJava64Bit(result.getOutput()) ? Bitness._64 : Bitness._32;
    }
  }
}
