/*
 * Runs an external command through ProcessBuilder. The result is collected on a daemon thread
 * through a FutureTask that wraps a ProcessCallable. Collection starts OutputCollector threads for
 * stdout and stderr, waits for the exit code, and then joins the readers. captureOutput and
 * charset are read only when the background task runs, so they must be set before executeAsync.
 * executeSafely turns any failure into a result with exit code -1 and the exception text.
 */
package com.alvero.setup;

import com.alvero.ProfilerConfig;
import com.alvero.util.ArrayUtil;
import com.alvero.util.CleanupException;
import com.alvero.util.ObjectRef;
import com.alvero.util.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public final class ProcessCommand {

  // On these JVMs the exit code is polled instead of waiting for the process
  final static boolean isJava6 = ProfilerConfig.isIbmJvm || ProfilerConfig.javaVersion.startsWith("1.6");

  private final ProcessBuilder processBuilder;

  String charset;
  boolean captureOutput;

  public ProcessCommand(@NotNull final String... command) {
    processBuilder = new ProcessBuilder(command);
  }

  public ProcessCommand setCaptureOutput(final boolean captureOutput) {
    this.captureOutput = captureOutput;
    return this;
  }

  public ProcessCommand setCharset(final String charset) {
    this.charset = charset;
    return this;
  }

  public ProcessCommand setDefaultCharset() {
    return setCharset(ProfilerConfig.UTF8_CHARSET.name());
  }

  public ProcessCommand setDirectory(@NotNull final File dir) {
    processBuilder.directory(dir);
    return this;
  }

  public ProcessCommand setEnvironment(@NotNull final String key, @NotNull final String value) {
    processBuilder.environment().put(key, value);
    return this;
  }

  @NotNull
  public ProcessResult execute() {
    // Turning capture on here stays in effect for later calls on the same object.
    setCaptureOutput(true);
    try {
      return executeAsync().get();
    } catch (ExecutionException e) {
      // A failure inside collectResult arrives as an ExecutionException and is reported with the
      // command listing.
      throw new CleanupException(
        "Cannot execute command:\n" +
        StringUtils.join("  ", processBuilder.command(), "\n", true) +
        "\nCause: " + e.toString(),
        e
      );
    } catch (InterruptedException ignored) { throw new RuntimeException(ignored); }
  }

  @NotNull
  public ProcessResult executeSafely() {
    try {
      return execute();
    } catch (Exception e) {
      return new ProcessResult(ArrayUtil.EMPTY_STRINGS, ArrayUtil.EMPTY_STRINGS, e.toString(), -1);
    }
  }

  @NotNull
  public Future<ProcessResult> executeAsync() {
    return executeAsyncWithCallback(null);
  }

  @NotNull
  public Future<ProcessResult> executeAsyncWithCallback(@Nullable final ObjectRef<Process> processCallback) {
    final Process process;
    try {
      process = processBuilder.start();
    } catch (IOException e) {
      throw new CleanupException(
        "Cannot execute command:\n" +
        StringUtils.join("  ", processBuilder.command(), "\n", true) +
        "\nCause: " + e.toString(),
        e
      );
    }
    // The caller receives the Process before collection starts.
    if (processCallback != null) processCallback.setValue(process);
    final FutureTask<ProcessResult> future = new FutureTask<ProcessResult>(new ProcessCallable(this, process));
    final Thread thread = new Thread(future);
    // A daemon thread, so a pending collection does not keep the JVM alive.
    thread.setDaemon(true);
    thread.start();
    return future;
  }

  @Nullable
  static ProcessResult collectResult(@NotNull final Process process, final boolean captureOutput, final String charset) {
    final List<String> stdout = captureOutput ? new ArrayList<String>() : null;
    final List<String> stderr = captureOutput ? new ArrayList<String>() : null;
    final OutputCollector stdoutReader =
      new OutputCollector(process.getInputStream(), stdout, "YJP-ReaderThread-stdout", charset);
    final OutputCollector stderrReader =
      new OutputCollector(process.getErrorStream(), stderr, "YJP-ReaderThread-stderr", charset);

    stdoutReader.start();
    stderrReader.start();

    // Without capture, both streams are still drained by the reader threads, but null is returned
    // at once without waiting for exit.
    if (!captureOutput) return null;

    int exitCode = 0;
    if (isJava6) {
      while (true) {
        try {
          // exitValue throws while the process is running, so it is polled every 500 ms until it
          // returns.
          exitCode = process.exitValue();
          break;
        } catch (Exception ignore) {
          try {
            Thread.sleep(500);
          } catch (InterruptedException e1) {
            // ignore
          }
        }
      }
    } else {
      try {
        exitCode = process.waitFor();
      } catch (InterruptedException e) {
        // ignore
      }
    }
    // This will ensure reading of ALL output lines before returning them
    stdoutReader.waitForFinish();
    stderrReader.waitForFinish();

    return new ProcessResult(ArrayUtil.toStringArray(stdout), ArrayUtil.toStringArray(stderr), null, exitCode);
  }

  @Nullable
  public static String getConsoleEncoding() {
    try {
      // Reflectively calls the private static Console.encoding(). Any Throwable, including denied
      // access, gives null.
      Method method = Console.class.getDeclaredMethod("encoding");
      method.setAccessible(true);
      return (String) method.invoke(null);
    } catch (Throwable e) {
      return null;
    }
  }

}
