/*
 * Static helpers for streams, paths and files. Path comparison and suffix tests fold case on
 * Windows. Directory traversal walks depth-first and reports entries to a FileVisitor2;
 * deleteRecursively builds on it with DeleteVisitor. Text is read and written as UTF-8, and every
 * write first creates missing parent directories.
 */
package com.alvero.util;

import com.alvero.ProfilerConfig;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public final class FileUtils {
  // Copies until end of stream and closes neither stream; the caller owns both.
  public static void copy(InputStream input, OutputStream output) throws IOException {
    if (input == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (output == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    byte[] buf = new byte[4096];
    int n;
    // read returns -1 only at end of stream; a short read writes just n bytes, so no stale buffer
    // content is copied.
    while ((n = input.read(buf)) != -1) {
      output.write(buf, 0, n);
    }
  }

  public static boolean isSamePath(File a, File b) {
    if (a == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (b == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // Both sides are normalized first, so "a/../b" and "b" compare equal when canonicalization
    // succeeds.
    return ProfilerConfig.isWindows
        ? normalizedPath(a).equalsIgnoreCase(normalizedPath(b))
        : normalizedPath(a).equals(normalizedPath(b));
  }

  // Prefers the canonical path. If that fails with an I/O error it falls back to the absolute
  // path, lowercased on Windows so that isSamePath still compares consistently.
  public static String normalizedPath(File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    try {
      return file.getCanonicalPath();
    } catch (IOException ignore) {
    }
    String result = file.getAbsolutePath();
    if (ProfilerConfig.isWindows) {
      result = result.toLowerCase();
    }
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  // Only the last name element is tested, not the full path.
  public static boolean fileNameEndsWith(File file, String suffix) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (suffix == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    return endsWithPlatformCase(file.getName(), suffix);
  }

  // The suffix must already be lowercase, because on Windows only s is lowercased: "A.TXT" matches
  // ".txt" but never ".TXT".
  public static boolean endsWithPlatformCase(String s, String suffixLowercased) {
    if (s == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (suffixLowercased == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (ProfilerConfig.isWindows) {
      return s.toLowerCase().endsWith(suffixLowercased);
    }
    return s.endsWith(suffixLowercased);
  }

  public static String removeExtension(String filePath) {
    if (filePath == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // lastIndexOf scans the whole path, so a dot in a directory counts: "dir.v2/file" gives "dir",
    // while "a/b.tar.gz" gives "a/b.tar".
    final int i = filePath.lastIndexOf('.');
    final String result = i == -1 ? filePath : filePath.substring(0, i);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public static String getExtension(String filePath) {
    if (filePath == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final int i = filePath.lastIndexOf('.');
    // The result keeps the dot, "x.log" gives ".log", and a path with no dot gives the empty
    // string.
    final String result = i == -1 ? "" : filePath.substring(i);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  // Depth-first and recursive: each subdirectory gets onDirectoryEnter, then its whole subtree,
  // then onDirectoryExit. The root itself is never reported. Children come in whatever order
  // listFiles returns them.
  public static void walk(File dir, final FileVisitor2 visitor) {
    if (dir == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (visitor == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    File[] children = dir.listFiles();
    // listFiles returns null when dir is not a directory or cannot be read; the walk then quietly
    // reports nothing for it.
    if (children == null) {
      return;
    }

    for (File child : children) {
      if (child.isDirectory()) {
        visitor.onDirectoryEnter(child);
        walk(child, visitor);
        visitor.onDirectoryExit(child);
      } else {
        visitor.onFile(child);
      }
    }
  }

  // Goes one level only, and calls onFile for every entry, subdirectories included; enter and exit
  // are never called.
  public static void visitFiles(File dir, FileVisitor2 visitor) {
    if (dir == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (visitor == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    File[] files = dir.listFiles();
    if (files == null) {
      return;
    }
    for (File file : files) {
      visitor.onFile(file);
    }
  }

  // Appends to the existing builder content and leaves the reader open.
  public static void readFully(Reader r, StringBuilder content) throws IOException {
    if (r == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (content == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    char[] buf = new char[4096];
    int len = 0;
    while ((len = r.read(buf, 0, buf.length)) != -1) {
      content.append(buf, 0, len);
    }
  }

  public static byte[] readBytes(File file) throws IOException {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    byte[] bytes = FileUtils2.readFileBytes(file);
    if (bytes == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return bytes;
  }

  public static String readString(File file) throws IOException {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final String result = StringUtils.decode(readBytes(file));
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  // Lines are numbered from 1 and passed without their terminators. The loop stops as soon as the
  // visitor returns false, so later lines are not read. The input is not closed here.
  public static void readLines(InputStream input, Charset charset, LineVisitor handler) throws IOException {
    if (input == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (charset == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (handler == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    BufferedReader r = new BufferedReader(new InputStreamReader(input, charset));
    int lineNumber = 1;
    String line;
    while ((line = r.readLine()) != null) {
      if (!handler.visitLine(line, lineNumber)) {
        break;
      }
      lineNumber++;
    }
  }

  // Defaults the charset to UTF-8.
  public static void readLines(InputStream input, LineVisitor handler) throws IOException {
    if (input == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (handler == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    readLines(input, StringUtils.UTF_8, handler);
  }

  // The stream is closed in finally, even when the visitor throws or stops early.
  public static void readLines(File file, LineVisitor handler) throws IOException {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (handler == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    InputStream input = new BufferedInputStream(new FileInputStream(file));
    try {
      readLines(input, handler);
    } finally {
      input.close();
    }
  }

  // Opens the file in append mode, creating it if needed. The newline is always "\n", whatever the
  // platform.
  private static void appendText(File file, String text, boolean appendNewLine) throws IOException {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (text == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    createParentDirs(file);

    Writer writer = new OutputStreamWriter(
        new BufferedOutputStream(new FileOutputStream(file, true)),
        StringUtils.UTF_8);

    try {
      writer.write(text);
      if (appendNewLine) {
        writer.write("\n");
      }
    } finally {
      writer.close();
    }
  }

  public static void append(File file, String text) throws IOException {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (text == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    appendText(file, text, false);
  }

  public static void appendLine(File file, String text) throws IOException {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (text == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    appendText(file, text, true);
  }

  // The mkdirs result is ignored; if it fails, the later FileOutputStream constructor reports the
  // error.
  private static void createParentDirs(File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    File parent = file.getParentFile();
    if (parent != null && !parent.exists()) {
      parent.mkdirs();
    }
  }

  // Opens without append, so an existing file is truncated before the UTF-8 text is written.
  public static void writeText(File file, String text) throws IOException {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (text == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    createParentDirs(file);

    Writer writer = new OutputStreamWriter(
        new BufferedOutputStream(new FileOutputStream(file)),
        StringUtils.UTF_8);

    try {
      writer.write(text);
    } finally {
      writer.close();
    }
  }

  // The false flag overwrites any existing content.
  public static void writeBytes(File file, byte[] data) throws IOException {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (data == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    createParentDirs(file);

    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file, false));
    try {
      out.write(data);
    } finally {
      out.close();
    }
  }

  // For a directory, the walk first deletes all contents bottom-up, and then the root is deleted.
  // The root delete runs first in the return expression, so it is always attempted. The result is
  // true only if the root and every entry were deleted; a plain file is simply deleted.
  public static boolean deleteRecursively(File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final Result failure = new Result();

    if (file.isDirectory()) {
      walk(file, new DeleteVisitor(failure));
    }

    return file.delete() && !failure.get();
  }

  public static String expandHome(String path) {
    if (path == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Backslashes become slashes only for the prefix test and the expanded result; a path without
    // "~/" is returned unchanged, backslashes included, so "~\\logs" expands but "C:\\x" stays as
    // given.
    final String parsedPath = path.replace('\\', '/');
    if (parsedPath.startsWith("~/")) {
      // on Windows "~/" maps to "C:/", elsewhere to alveroHomeDir: "~/a" becomes
      // "<alveroHomeDir>/a".
      final String expanded =
          (ProfilerConfig.isWindows ? "C:/" : ProfilerConfig.alveroHomeDir.getAbsolutePath() + '/')
              + parsedPath.substring(2);
      if (expanded != null) {
        return expanded;
      }
    } else {
      if (path != null) {
        return path;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  // Expands a leading "~/" through expandHome before building the File.
  public static File fileFromPath(String path) {
    if (path == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final File result = new File(expandHome(path));
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }
}
