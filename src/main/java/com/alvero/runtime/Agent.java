/*
 * Provides three static helpers with no shared state. One builds a snapshot file name, expanding
 * its macros and avoiding existing files. One validates dotted Java type names, and one loads each
 * class's .class resource into a byte array.
 */
package com.alvero.runtime;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers shared with the agent: snapshot file names and Java type validation for trigger
 * settings, and the class bytes of probes registered at run time.
 */
public final class Agent {
  /** Macros a snapshot name may hold, besides {sessionname}. */
  public static final String[] SNAPSHOT_NAME_MACROS = {"{date}", "{datetime}", "{pid}"};

  private Agent() {
  }

  /**
   * A file in dir, not yet existing, named after nameFormat with its macros expanded, followed by
   * "-1", "-2", ... when the name is taken, and the extension.
   */
  public static File suggestSnapshotFile(String nameFormat, File dir, String sessionName, int pid, String extension) {
    // One Date serves both date macros, so {date} and {datetime} agree.
    Date now = new Date();
    String base = nameFormat
      .replace("{sessionname}", sessionName == null ? "" : sessionName)
      .replace("{datetime}", new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(now))
      .replace("{date}", new SimpleDateFormat("yyyy-MM-dd").format(now))
      .replace("{pid}", Integer.toString(pid));
    // The extension is appended as given, so it must carry its own dot. With format
    // {sessionname}-{pid}, session app, pid 42 and .snapshot, the first try is app-42.snapshot,
    // then app-42-1.snapshot.
    File file = new File(dir, base + extension);
    for (int i = 1; file.exists(); i++) {
      file = new File(dir, base + "-" + i + extension);
    }
    return file;
  }

  /**
   * Null when type is empty or a qualified Java class name (with [] suffixes when arrays are
   * allowed), else the error text.
   */
  public static String validateJavaTypeOrEmpty(String type, boolean allowArrays) {
    if (type == null) return null;
    String name = type.trim();
    if (name.isEmpty()) return null;
    // With arrays allowed, "java.util.List []" reduces to java.util.List; without them, the
    // bracket fails the identifier check.
    if (allowArrays) {
      while (name.endsWith("[]")) name = name.substring(0, name.length() - 2).trim();
    }
    // The limit -1 keeps empty trailing parts, so "a.", ".a" and "a..b" all fail on an empty part.
    for (String part : name.split("\\.", -1)) {
      if (part.isEmpty() || !Character.isJavaIdentifierStart(part.charAt(0))) return "invalid Java type: " + type;
      for (int i = 1; i < part.length(); i++) {
        if (!Character.isJavaIdentifierPart(part.charAt(i))) return "invalid Java type: " + type;
      }
    }
    return null;
  }

  /** The class file bytes of each class, read through its class loader. */
  public static byte[][] getBytecode(Class[] classes) {
    byte[][] result = new byte[classes.length][];
    for (int i = 0; i < classes.length; i++) {
      // A leading slash makes the resource name absolute, so it is not resolved against the
      // class's package.
      String resource = "/" + classes[i].getName().replace('.', '/') + ".class";
      try (InputStream in = classes[i].getResourceAsStream(resource)) {
        if (in == null) throw new IllegalArgumentException("No class file of " + classes[i].getName());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until the stream reports its end.
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        result[i] = bytes.toByteArray();
      }
      catch (IOException e) {
        // Read failures surface as IllegalArgumentException naming the class, as a missing class
        // file does.
        throw new IllegalArgumentException("Cannot read class file of " + classes[i].getName(), e);
      }
    }
    return result;
  }
}
