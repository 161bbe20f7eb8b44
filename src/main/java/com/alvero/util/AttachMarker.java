/*
 * Finds the agent markers of running JVMs by reading each file in the marker directory as a
 * properties file, keeping those whose kind matches a bit mask and whose process is still alive.
 * getMarkerDir picks the directory, read turns one file into a marker or null, and listMarkers
 * filters the results and deletes the markers of exited processes. findAll, enumerate, findMarkers
 * and readRecent all return exactly what listMarkers returns.
 */
package com.alvero.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The marker file a profiler agent writes when it starts listening in a JVM: the JVM's pid, the
 * agent port, the agent kind (1 for Java) and the attach result (the port, or 0 when the agent
 * failed). Markers are files named after the pid in ~/.yjp/agents (ALVERO_HOME instead of the home
 * directory when set); a marker whose process has exited is ignored and removed.
 */
public final class AttachMarker {
  /**
   * Bit value for a kindMask, e.g. listMarkers(KIND_JAVA) keeps kind 1 and skips kind 2, since 2 &
   * 1 is 0.
   */
  public static final int KIND_JAVA = 1;

  public final int pid;
  public final int port;
  public final int kind;
  public final int result;

  public AttachMarker(int pid, int port, int kind, int result) {
    this.pid = pid;
    this.port = port;
    this.kind = kind;
    this.result = result;
  }

  public static File getMarkerDir() {
    String home = System.getenv("ALVERO_HOME");
    // An empty ALVERO_HOME counts as unset, so the directory then falls under user.home.
    if (home == null || home.isEmpty()) home = System.getProperty("user.home");
    return new File(home, ".yjp/agents");
  }

  /** The markers of live processes whose agent kind is in kindMask. */
  public static AttachMarker[] listMarkers(int kindMask) {
    ArrayList<AttachMarker> result = new ArrayList<AttachMarker>();
    File[] files = getMarkerDir().listFiles();
    // listFiles gives null when the directory is missing or unreadable, and that means no markers.
    if (files == null) return new AttachMarker[0];
    for (File file : files) {
      AttachMarker marker = read(file);
      // Unreadable files and markers of other kinds are skipped but left on disk; only the
      // liveness check below deletes files.
      if (marker == null || (marker.kind & kindMask) == 0) continue;
      // ProcessHandle.of is empty when no process has that pid, and that counts as exited, like a
      // dead process.
      if (!ProcessHandle.of(marker.pid).map(ProcessHandle::isAlive).orElse(false)) {
        file.delete();
        continue;
      }
      result.add(marker);
    }
    return result.toArray(new AttachMarker[0]);
  }

  public static AttachMarker[] findAll(int kindMask) {
    return listMarkers(kindMask);
  }

  public static AttachMarker[] enumerate(int kindMask) {
    return listMarkers(kindMask);
  }

  public static AttachMarker[] findMarkers(int kindMask) {
    return listMarkers(kindMask);
  }

  public static AttachMarker[] readRecent(int kindMask) {
    return listMarkers(kindMask);
  }

  private static AttachMarker read(File file) {
    Properties properties = new Properties();
    try (InputStream in = new FileInputStream(file)) {
      properties.load(in);
      // A missing or non-numeric pid or port throws NumberFormatException, which the catch below
      // turns into null.
      int pid = Integer.parseInt(properties.getProperty("pid"));
      int port = Integer.parseInt(properties.getProperty("port"));
      // A marker without a kind counts as Java, and one without a result takes its port, e.g.
      // pid=42 and port=10001 give kind 1 and result 10001.
      int kind = Integer.parseInt(properties.getProperty("kind", "1"));
      int result = Integer.parseInt(properties.getProperty("result", Integer.toString(port)));
      return new AttachMarker(pid, port, kind, result);
    }
    catch (IOException | RuntimeException e) {
      // a marker being written, or not a marker
      return null;
    }
  }
}
