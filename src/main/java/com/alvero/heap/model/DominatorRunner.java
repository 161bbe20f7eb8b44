/*
 * Runs the dominator computation for a snapshot file. The constructor chooses paths for the input,
 * the final idom file beside the snapshot and the actual output. run hands these paths to the
 * native dominator computer, either in-process or in a child JVM, and deleteTempFiles removes
 * whatever was only temporary. Configuration properties pick the algorithm, whether the input is
 * kept beside the snapshot, whether a separate process is used, and a comparison mode. Any nonzero
 * native result becomes a RuntimeException.
 */
package com.alvero.heap.model;

import com.alvero.Main;
import com.alvero.Natives;
import com.alvero.ProfilerConfig;
import com.alvero.setup.AgentLocator;
import com.alvero.setup.ProcessCommand;
import com.alvero.setup.ProcessResult;
import com.alvero.setup.Version;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.util.ArrayUtil;
import com.alvero.util.TempDirs;
import com.alvero.util.CleanupException;
import com.alvero.util.FileUtils2;
import com.alvero.util.Log;
import com.alvero.util.StringUtils;
import com.alvero.util.RuntimeIOException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DominatorRunner {
  /**
   * When true, the input file is placed next to the snapshot and deleteTempFiles does not delete
   * it.
   */
  public static final boolean keepInput = ConfigProperties.getBoolean("yk.dom.keep_input", false);

  private static final boolean compareAlgorithms = ConfigProperties.getBoolean("yk.dom.compare", false);
  /**
   * Algorithm name passed to the native code; it is "snca" unless the property overrides it.
   */
  private static final String algorithm = ConfigProperties.getString("yk.dom", "snca");
  private static final boolean externalProcess = ConfigProperties.getBoolean("yk.dc.external-process", false);

  private static final String INPUT_SUFFIX = ".dc_input";

  private static final String IDOM_SUFFIX = ".idom";

  /**
   * Path handed to the native code as input; when keepInput is off, the constructor has already
   * created it as an empty temp file.
   */
  public final String inputPath;

  /**
   * Equals idomPath unless the snapshot's directory is not writable, in which case it is a temp
   * file.
   */
  public final String outputPath;
  public final String idomPath;

  public DominatorRunner(String apuFile) {
    if (apuFile == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // For a snapshot a.snapshot with keepInput set, the input is a.snapshot.dc_input; otherwise it
    // is a ydomc_ temp file.
    inputPath = keepInput ? apuFile + INPUT_SUFFIX : tempPathWithSuffix(INPUT_SUFFIX);
    idomPath = apuFile + IDOM_SUFFIX;

    boolean idomOk = FileUtils2.canWriteDirectory(
        new File(idomPath).getAbsoluteFile().getParentFile());

    // Fall back to a temporary file when the snapshot directory is not writable
    outputPath = idomOk ? idomPath : tempPathWithSuffix(IDOM_SUFFIX);
  }

  public static File idomFileFor(File apuFile) {
    if (apuFile == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Uses the same suffix as idomPath in the constructor, but builds the name from the absolute
    // path.
    File result = new File(apuFile.getAbsolutePath() + IDOM_SUFFIX);

    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  public void run() {
    if (compareAlgorithms) {
      // Runs two algorithms on the same input and fails if their results differ
      Log.info("running different dominator algorithms...");

      // The snca run goes to a child process only on Java 8 with a 64-bit JVM; the low_mem run
      // always stays in-process.
      boolean useExternalProcess =
          ProfilerConfig.isJava8 && AgentLocator.is64BitJvm();
      computeDominators(inputPath, outputPath, "snca", useExternalProcess);

      // The second output sits beside the first with a _low_mem suffix. On mismatch the exception
      // is thrown before the delete below, so the file remains.
      String output2Path = outputPath + "_low_mem";
      computeDominators(inputPath, output2Path, "low_mem", false);

      Log.info("comparing dominator algorithm results...");
      try {
        // Files.mismatch returns -1 only when the two files are byte-for-byte equal.
        if (Files.mismatch(Paths.get(outputPath), Paths.get(output2Path)) != -1) {
          throw new RuntimeException(
              "dominator trees differ:\n" + inputPath + "\n" + outputPath + "\n" + output2Path);
        }
      } catch (IOException e) {
        throw new RuntimeIOException(e);
      }
      Log.info("comparing dominator algorithm results: done");

      File output2File = new File(output2Path);
      FileUtils2.deleteFile(output2File);
    } else {
      computeDominators(inputPath, outputPath, algorithm, externalProcess);
    }
  }

  private static void computeDominators(String inputPath, String outputPath, String algorithm,
      boolean runInSeparateProcess) {
    if (inputPath == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (outputPath == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    if (algorithm == null) throw new IllegalArgumentException("Parameter 3 must not be null");

    // Only a non-empty setting is logged and checked through getTempDir, whose IOException is
    // rethrown via CleanupException.wrap; the value is passed on to the native code either way.
    String tempDirPath = TempDirs.tmpDir;

    if (!tempDirPath.isEmpty()) {
      Log.info("DC_run: yk.tmp.dir=" + tempDirPath);

      try {
        TempDirs.getTempDir();
      } catch (IOException e) {
        throw CleanupException.wrap(e);
      }
    }

    if (!runInSeparateProcess) {
      Log.info("DC_run: running in-process:"
          + "\n  " + inputPath
          + "\n  " + outputPath
          + "\n  " + algorithm
          + "\n  " + tempDirPath);
      // A result of 0 is treated as success; any other code throws below.
      int result = Natives.dc(inputPath, outputPath, algorithm, tempDirPath);
      Log.info("DC_run: in-process result: " + result);

      if (result != 0) {
        throw new RuntimeException("Dominator computer exited with error code " + result
            + "; see the log for detail");
      }
    } else {
      String agentPath = System.getProperty("yjp.agent.path");
      // Null elements mark options that are left out: -d64 is used only on non-Linux Unix when the
      // version is not numeric, and the agent path only when the property is set. The child gets a
      // fixed 32 MB heap and runs Main with -dc followed by the dominator arguments. Source builds
      // put three class directories on the classpath; other builds use the installed jar.
      String[] rawCommand = {
          FileUtils2.javaExecutablePath(true),
          ProfilerConfig.isNonLinuxUnix && !ProfilerConfig.isVersionNumeric ? "-d64" : null,
          "-Xms32m", "-Xmx32m",
          StringUtils.isNullOrEmpty(agentPath) ? null : "-Dyjp.agent.path=" + agentPath,
          "-cp",
          Version.isSourceBuild()
              ? (AgentLocator.resolveInstallPath("classes/main") + File.pathSeparator
                  + AgentLocator.resolveInstallPath("classes/main_java6") + File.pathSeparator
                  + AgentLocator.resolveInstallPath("classes/java6_shared"))
              : AgentLocator.getJarFile().getAbsolutePath(),
          Main.class.getName(),
          "-dc",
          inputPath,
          outputPath,
          algorithm,
          StringUtils.toCommandLineArgument(tempDirPath),
      };
      // Null entries stand for omitted options
      String[] filtered = (String[]) ArrayUtil.removeNulls(rawCommand);

      ProcessCommand command = new ProcessCommand(filtered).setDefaultCharset();

      Log.info("DC_run: process to run:\n" + StringUtils.join("  ", filtered, "\n", false));
      ProcessResult result = command.execute();

      Log.info("DC_run: process output: \n" + result.describe());

      // The child's exit code is checked the same way as the in-process result, after its output
      // has been logged.
      if (result.exitCode != 0) {
        throw new RuntimeException("Dominator computer process exited with error code " + result.exitCode
            + "; see the log for detail");
      }
    }
  }

  /**
   * Calls the native computation directly and returns its code instead of throwing. Unlike
   * computeDominators, it requires a non-null tempDirPath and does not touch TempDirs.
   */
  public static int computeDominatorsExternal(String inputPath, String outputPath, String algorithm,
      String tempDirPath) {
    if (inputPath == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (outputPath == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    if (algorithm == null) throw new IllegalArgumentException("Parameter 3 must not be null");
    if (tempDirPath == null) throw new IllegalArgumentException("Parameter 4 must not be null");
    Log.info("DC_run: external process entry point: entering:"
        + "\n  " + inputPath
        + "\n  " + outputPath
        + "\n  " + algorithm
        + "\n  " + tempDirPath);

    int result = Natives.dc(inputPath, outputPath, algorithm, tempDirPath);

    Log.info("DC_run: external process entry point: result: " + result);
    return result;
  }

  /**
   * The output is deleted only when it was a temp fallback, so an idom file beside the snapshot
   * survives; the input survives only when keepInput is set.
   */
  public void deleteTempFiles() {
    if (!keepInput) FileUtils2.deleteFile(new File(inputPath));

    if (!outputPath.equals(idomPath)) {
      FileUtils2.deleteFile(new File(outputPath));
    }
  }

  /**
   * File.createTempFile creates the empty file at once with a ydomc_ prefix, so the returned path
   * already exists on disk; an IOException becomes a CleanupException.
   */
  public static String tempPathWithSuffix(String suffix) {
    if (suffix == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    try {
      return File.createTempFile("ydomc_", suffix, TempDirs.getTempDir())
          .getAbsolutePath();
    } catch (IOException e) {
      throw new CleanupException("Cannot create temporary file", e);
    }
  }
}
