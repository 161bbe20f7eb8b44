/*
 * Static helpers for reading, writing, comparing, naming and walking files. Stream-based
 * operations open their stream in the calling method and hand it, with a small task object, to
 * closeAfter. closeAfter runs the task, always closes the stream and rethrows failures through
 * sneakyThrow, so IOException can escape methods that declare only FileNotFoundException or
 * nothing at all. ProfilerConfig.isWindows is read on every call to choose case-insensitive
 * matching and line-end conversion. Null arguments are rejected with IllegalArgumentException and
 * null results with IllegalStateException, and deleteRecursively is built on the FileVisitor walk.
 */
package com.alvero.util;

import com.alvero.ProfilerConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Random;

/**
 * Static file helpers. On Windows, name and path matching ignores case, and text line ends are
 * converted between "\r\n" and "\n".
 */
public final class FileUtils2
{
  /**
   * Shared zero-length result, which no caller can change.
   */
  private static final File[] EMPTY_FILES = {};

  public static void copyFile(final File fromFile, final File toFile) throws FileNotFoundException {
    if (fromFile == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (toFile == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // Opening the source here makes a missing source fail with FileNotFoundException before any
    // output is touched.
    final FileInputStream in = new FileInputStream(fromFile);
    // If the output file cannot be opened, closeAfter still closes the input stream.
    closeAfter(in, new FileCopyTask(toFile, in));
  }

  /**
   * Runs ioTask, then always closes closeable. If the task fails, a failure in close is attached
   * to the task's exception, and the task's exception is rethrown. If the task succeeds, a failure
   * in close is thrown. Every throwable leaves through sneakyThrow, so IOException can escape
   * callers that declare only FileNotFoundException.
   */
  public static <T extends Closeable> void closeAfter(final T closeable, final IoTask ioTask) {
    try {
      if (closeable == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (ioTask == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      // exc stays null when the task succeeds or throws something other than IOException, and the
      // finally block then closes on the plain path.
      IOException exc = null;
      try {
        // The task does all the reading or writing; closeAfter only handles closing and
        // exceptions.
        ioTask.run();
      }
      catch (IOException e) {
        exc = e;
        throw e;
      }
      finally {
        if (exc == null) {
          // Here a close failure becomes the method's exception; for a buffered output stream,
          // this is where a failed final flush shows up.
          closeable.close();
        }
        else {
          try {
            closeable.close();
          }
          catch (IOException e2) {
            // Rethrowing exc here keeps the task's exception as the one callers see, not the close
            // failure.
            addSuppressedSafely(exc, e2);
            throw exc;
          }
        }
      }
    }
    catch (Throwable t) {
      // The null checks inside the try also pass through here, and being unchecked they arrive
      // unchanged.
      throw sneakyThrow(t);
    }
  }

  /**
   * Called only from closeAfter, with the task's exception and the close failure.
   */
  private static void addSuppressedSafely(final Throwable originalThrowable, final IOException error) {
    if (originalThrowable == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (error == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // addSuppressed exists only from Java 7. Before that the close failure is simply dropped.
    if (!ProfilerConfig.isJava7OrLater) {
      return;
    }
    // Reflection keeps this compiling without Throwable.addSuppressed. Any failure is ignored so
    // that the original exception still propagates.
    try {
      final Method add = Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class);
      add.setAccessible(true);
      add.invoke(originalThrowable, error);
    }
    catch (Throwable ignore) {
    }
  }

  public static byte[] readAllBytes(final InputStream stream) throws IOException {
    if (stream == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The copy runs through FileUtils, a separate class; this method itself does not close stream,
    // so that stays with the caller.
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      FileUtils.copy(stream, out);
    }
    finally {
      // Closing a ByteArrayOutputStream does not discard its contents, so toByteArray still
      // returns everything copied.
      out.close();
    }
    final byte[] bytes = out.toByteArray();
    if (bytes == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return bytes;
  }

  public static String canonicalPath(final File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String path;
    try {
      path = file.getCanonicalPath();
    }
    catch (IOException e) {
      // The fallback resolves no links or "..", and on Windows it is also lower-cased, e.g.
      // "C:\Data\x" becomes "c:\data\x"; a successful canonical path keeps its case.
      path = file.getAbsolutePath();
      if (ProfilerConfig.isWindows) {
        path = path.toLowerCase();
      }
    }
    if (path == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return path;
  }

  public static String directoryPath(final File dir) {
    if (dir == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final String path = canonicalPath(dir);
    // Appends a separator unless one is already there, e.g. "/tmp" becomes "/tmp/", and "/" stays
    // "/".
    final String result = path.endsWith(File.separator) ? path : (path + File.separator);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public static boolean nameEndsWith(final File file, final String suffix) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (suffix == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // Only the last name component is tested, so a suffix that matches part of the parent
    // directory does not count.
    return endsWithPath(file.getName(), suffix);
  }

  public static boolean endsWithPath(final String path, final String suffix) {
    if (path == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (suffix == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (ProfilerConfig.isWindows) {
      // On Windows "A.HPROF" ends with ".hprof"; elsewhere case must match exactly.
      return StringUtils.endsWithIgnoreCase(path, suffix);
    }
    return path.endsWith(suffix);
  }

  public static boolean nameEquals(final File file, final String name) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (name == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (ProfilerConfig.isWindows) {
      // Whole-name compare; on Windows "A.TXT" equals "a.txt".
      return file.getName().equalsIgnoreCase(name);
    }
    return file.getName().equals(name);
  }

  public static boolean nameStartsWith(final File file, final String prefix) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (prefix == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    final String name = file.getName();
    if (ProfilerConfig.isWindows) {
      // Case-insensitive prefix test; a prefix longer than the name fails, e.g. "Snap1" starts
      // with "snap", but "ab" does not start with "abc".
      return name.regionMatches(true, 0, prefix, 0, prefix.length());
    }
    return name.startsWith(prefix);
  }

  public static String stripExtension(final String filename) {
    if (filename == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final int dotPos = filename.lastIndexOf('.');
    // Cuts at the last dot, e.g. "a.tar.gz" gives "a.tar" and ".bashrc" gives "". A name with no
    // dot is returned unchanged.
    final String result = (dotPos == -1) ? filename : filename.substring(0, dotPos);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * Pads with underscores to three characters, e.g. "" gives "___" and "a" gives "a__". Longer
   * strings are returned as is.
   */
  public static String padToThreeChars(final String str) {
    if (str == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String value = null;
    switch (str.length()) {
      case 0: {
        value = "___";
        if (value != null) {
          return value;
        }
        break;
      }
      case 1: {
        value = str + "__";
        if (value != null) {
          return value;
        }
        break;
      }
      case 2: {
        value = str + "_";
        if (value != null) {
          return value;
        }
        break;
      }
      default: {
        if (str != null) {
          return str;
        }
        break;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  public static String extensionOf(final String filename) {
    if (filename == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final int dotPos = filename.lastIndexOf('.');
    // The result keeps the dot, e.g. "a.txt" gives ".txt". A name with no dot gives "".
    final String result = (dotPos == -1) ? "" : filename.substring(dotPos);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public static void makeExecutable(final File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (ProfilerConfig.isWindows) {
      // Reaching this on Windows calls Asserts.fail before chmod is attempted.
      Asserts.fail();
    }
    try {
      // Runs in the parent directory with the bare name. The process is not waited for and every
      // error is ignored, so the mode may not be set yet, or ever, on return.
      Runtime.getRuntime().exec("chmod ugoa+x " + file.getName(), null, file.getParentFile());
    }
    catch (Exception ex) {}
  }

  public static boolean isHeapDumpName(final String fileName) {
    if (fileName == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Both suffixes go through endsWithPath, so the Windows case rule applies.
    return endsWithPath(fileName, ".hprof") || endsWithPath(fileName, ".bin");
  }

  /**
   * Only the plain ".snapshot" suffix counts; "x.snapshot.gz" is left to isGzippedSnapshotFile.
   */
  public static boolean isSnapshotName(final String fileName) {
    if (fileName == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return endsWithPath(fileName, ".snapshot");
  }

  public static boolean isSnapshotOrHeapDumpFile(final File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Only the name is examined, so a directory named x.snapshot matches as well.
    return isSnapshotOrHeapDumpName(file.getName());
  }

  public static boolean isSnapshotOrHeapDumpName(final String fileName) {
    if (fileName == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return isSnapshotName(fileName) || isHeapDumpName(fileName);
  }

  public static boolean isGzippedSnapshotFile(final File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Only these two compressed forms count, matched case-insensitively on Windows.
    return nameEndsWith(file, ".snapshot.gz") || nameEndsWith(file, ".hprof.gz");
  }

  public static boolean isZipFile(final File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // A name test only; the file's contents are never opened.
    return nameEndsWith(file, ".zip");
  }

  public static String stripSnapshotSuffix(final String fileName) {
    if (fileName == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final String suffix = ".snapshot";
    String id = null;
    if (endsWithPath(fileName, ".snapshot")) {
      // Removes the suffix by length, so on Windows "X.SNAPSHOT" gives "X".
      id = fileName.substring(0, fileName.length() - ".snapshot".length());
      if (id != null) {
        return id;
      }
    }
    else if (fileName != null) {
      return fileName;
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Built from the running JVM's java.home, so a process started with this path uses the same Java
   * installation.
   */
  public static String javaExecutablePath(final boolean allowWindowClient) {
    // On Windows, allowWindowClient selects javaw.exe, otherwise java.exe.
    return new File(System.getProperty("java.home"), ProfilerConfig.isWindows ? (allowWindowClient ? "bin\\javaw.exe" : "bin\\java.exe") : "bin/java").getAbsolutePath();
  }

  public static String expandHomePath(final String filePath) {
    if (filePath == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final String sep = "~/";
    String id = null;
    // Only a leading "~/" is expanded, e.g. "~/a" becomes the user home plus "/a". "~" alone and
    // "~user" are returned unchanged.
    if (filePath.startsWith("~/")) {
      id = System.getProperty("user.home") + "/" + filePath.substring("~/".length());
      if (id != null) {
        return id;
      }
    }
    else if (filePath != null) {
      return filePath;
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Depth-first walk of the contents of dir, not dir itself. A directory is passed to
   * visitDirectory before its children and to afterVisit after them. Stop is checked after every
   * callback. A null listing, for a non-directory or an unreadable directory, visits nothing.
   */
  public static void walkFiles(final File dir, final FileVisitor visitor) throws IOException {
    // Checked on entry as well, so a visitor stopped before the call visits nothing.
    if (visitor.isStopped()) {
      return;
    }
    final File[] files = dir.listFiles();
    if (files == null) {
      return;
    }
    // listFiles returns entries in no particular order, so callers cannot rely on visit order.
    for (final File f : files) {
      if (f.isDirectory()) {
        visitor.visitDirectory(f);
        if (visitor.isStopped()) {
          return;
        }
        walkFiles(f, visitor);
        // afterVisit runs for f even when the nested walk stopped; only after that does this level
        // check and return.
        visitor.afterVisit(f);
        if (visitor.isStopped()) {
          return;
        }
      }
      else {
        visitor.visitFile(f);
        if (visitor.isStopped()) {
          return;
        }
      }
    }
  }

  public static void walkFilesTimed(final File dir, final FileVisitor visitor) throws IOException {
    final long now = System.currentTimeMillis();
    walkFiles(dir, visitor);
    final long future = System.currentTimeMillis();
    // Prints the class simple name cut at '$', with whole seconds: 1999 ms prints "0 seconds".
    System.out.println(StringUtils.substringBefore(StringUtils.substringAfterLast(visitor.getClass().getName(), '.'), '$') + ": elapsed " + (future - now) / 1000L + " seconds");
  }

  public static byte[] readFileBytes(final File file) throws IOException {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // length is 0 for a missing file, so a missing file passes the size check and fails when it is
    // opened.
    final long fileLength = file.length();
    // The limit is Integer.MAX_VALUE - 8, so the int cast below stays positive.
    if (fileLength > 2147483639L) {
      throw new IOException("File is too big: " + file.getAbsolutePath());
    }
    final byte[] bytes = readBytesOfLength(file, (int) fileLength);
    if (bytes == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return bytes;
  }

  /**
   * The array is sized by length, not by the file, so callers choose how many leading bytes are
   * read.
   */
  public static byte[] readBytesOfLength(final File file, final int length) throws FileNotFoundException {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // A negative length fails here, before the file is opened.
    final byte[] bytes = new byte[length];
    // A missing file throws FileNotFoundException here, before closeAfter takes ownership of the
    // stream.
    final DataInputStream in = new DataInputStream(new FileInputStream(file));
    closeAfter(in, new ReadFullyTask(in, bytes));
    if (bytes == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return bytes;
  }

  public static String readFileText(final File file) throws IOException {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final String result = StringUtils.bytesToString(readFileBytes(file));
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public static String readFileTextOrNull(final File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String result = null;
    try {
      // IOExceptions passed on unchecked by closeAfter are still IOException instances, so they
      // are caught here too.
      result = readFileText(file);
    }
    catch (IOException e) {
      // Only IOException maps to null; unchecked exceptions still propagate to the caller.
      result = null;
    }
    return result;
  }

  public static String readFileTextNormalized(final File file) throws IOException {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String text = readFileText(file);
    if (ProfilerConfig.isWindows) {
      // Only Windows text is normalized. Elsewhere "\r\n" is kept.
      text = StringUtils.replace(text, "\r\n", "\n");
    }
    if (text == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return text;
  }

  public static void readFullyChars(final Reader reader, final char[] chars) throws IOException {
    if (reader == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (chars == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    int offset = 0;
    int n;
    // read may return fewer than requested, so the loop continues until the array is full. An
    // empty array returns without reading.
    for (int length = chars.length; offset < length; offset += n) {
      n = reader.read(chars, offset, length - offset);
      // End of stream before the array is full is an error, not a short result.
      if (n < 0) {
        throw new EOFException();
      }
    }
  }

  public static void readFullyBytes(final InputStream reader, final byte[] data) throws IOException {
    if (reader == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (data == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    int offset = 0;
    int n;
    // Same loop as readFullyChars: a 10-byte array filled by reads of 4, 4 and 2 stops at offset
    // 10, and a -1 before that throws.
    for (int length = data.length; offset < length; offset += n) {
      n = reader.read(data, offset, length - offset);
      if (n < 0) {
        throw new EOFException();
      }
    }
  }

  public static String readFileAsAscii(final File file) throws IOException {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final byte[] bytes = readFileBytes(file);
    // The builder is sized at one char per byte, which is exactly the final length.
    final StringBuilder buf = new StringBuilder(bytes.length);
    for (final byte b : bytes) {
      // Masking with 0xFF stops sign extension. Every byte from 0x80 to 0xFF, e.g. 0xE9, becomes a
      // space.
      char c = (char) (b & 0xFF);
      if (c >= '\u0080') {
        c = ' ';
      }
      // Bytes below 0x80 are kept, control characters such as '\n' included.
      buf.append(c);
    }
    final String result = buf.toString();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public static void writeBytes(final File file, final byte[] data) throws FileNotFoundException {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (data == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // Replaces existing contents, while appendBytes opens with append set to true.
    final BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
    closeAfter(out, new WriteBytesTask(out, data));
  }

  public static void appendBytes(final File file, final byte[] data) throws FileNotFoundException {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (data == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // true opens in append mode; a missing file is created, as in writeBytes.
    final BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file, true));
    closeAfter(out, new WriteBytesAltTask(out, data));
  }

  public static void writeText(final File file, final String text) throws FileNotFoundException {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (text == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    writeBytes(file, StringUtils.toBytes(text));
  }

  public static void appendText(final File file, final String text) throws FileNotFoundException {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (text == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    appendBytes(file, StringUtils.toBytes(text));
  }

  public static void writeTextLines(final File file, final String text) throws FileNotFoundException {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (text == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // Expects "\n" line ends. On Windows, each "\n" becomes "\r\n", so an existing "\r\n" gains a
    // second "\r".
    writeText(file, ProfilerConfig.isWindows ? StringUtils.replace(text, "\n", "\r\n") : text);
  }

  public static void appendTextLines(final File file, final String text) throws FileNotFoundException {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (text == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // Same conversion as writeTextLines, e.g. "a\nb" is appended as "a\r\nb" on Windows.
    appendText(file, ProfilerConfig.isWindows ? StringUtils.replace(text, "\n", "\r\n") : text);
  }

  public static String[] readLines(final File file) throws FileNotFoundException {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final ArrayList<String> list = new ArrayList<String>();
    // FileReader decodes with the platform default charset.
    final BufferedReader in = new BufferedReader(new FileReader(file));
    closeAfter(in, new ReadLinesTask(in, list));
    return ArrayUtil.toStringArray(list);
  }

  public static String[] readLinesFromStream(final InputStream stream) {
    // No charset is given to InputStreamReader, so the platform default decodes the stream, as in
    // readLines.
    final ArrayList<String> list = new ArrayList<String>();
    // Closing the BufferedReader also closes the given stream, so the caller must not reuse it.
    final BufferedReader in = new BufferedReader(new InputStreamReader(stream));
    closeAfter(in, new ReadLinesAltTask(in, list));
    return ArrayUtil.toStringArray(list);
  }

  public static boolean sameCanonicalPath(final File file1, final File file2) {
    if (file1 == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (file2 == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (ProfilerConfig.isWindows) {
      // Paths differing only in case count as the same on Windows.
      return canonicalPath(file1).equalsIgnoreCase(canonicalPath(file2));
    }
    // Elsewhere case counts, so "/tmp/A" and "/tmp/a" differ; when canonicalization succeeds, ".",
    // ".." and links are resolved before the compare.
    return canonicalPath(file1).equals(canonicalPath(file2));
  }

  public static void deleteFile(final File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The result of delete is ignored, so a file that cannot be deleted stays without notice.
    file.delete();
  }

  public static void makeDirectories(final File dir) {
    if (dir == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Missing parents are created too; the result is ignored, so a failure shows only when the
    // directory is used.
    dir.mkdirs();
  }

  public static void deleteRecursively(final File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    try {
      // The visitor handles everything below file. The root is deleted last, after its contents.
      walkFiles(file, new DeletingFileVisitor());
    }
    catch (IOException e) {
      // Wrapped unchecked, since this method declares no exceptions.
      throw new RuntimeException(e);
    }
    // For a plain file, listFiles gives null, the walk visits nothing, and this call alone removes
    // the file.
    deleteFile(file);
  }

  public static boolean sameFileContents(final String fileName1, final String fileName2) throws FileNotFoundException {
    if (fileName1 == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (fileName2 == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // Different lengths settle it without opening either file. Two missing files both have length
    // 0 and fail when opened.
    if (new File(fileName1).length() != new File(fileName2).length()) {
      return false;
    }
    final Result sameContents = new Result();
    // Starts as true. The result is whatever the compare task leaves in the flag.
    sameContents.set(true);
    // Only the first file is opened here, so a missing first file fails with FileNotFoundException
    // before the task runs; the task gets the second file by name.
    final BufferedInputStream in1 = new BufferedInputStream(new FileInputStream(fileName1));
    closeAfter(in1, new FileCompareTask(fileName2, in1, sameContents));
    return sameContents.get();
  }

  public static File[] listFilesFiltered(final File dir) {
    if (dir == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // EMPTY_FILES is the fallback for a null listing, so callers can iterate without a null check.
    final File[] files = Assertions.orDefault(dir.listFiles(), EMPTY_FILES);
    if (files == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return files;
  }

  public static boolean isValidFileNameChar(final char c) {
    // Rejects control characters below space and the nine listed characters, e.g. 'a' passes,
    // while '\t' and ':' fail.
    return c >= ' ' && "\\/<>|\":?*".indexOf(c) < 0;
  }

  public static boolean canonicalPathResolvable(final File file) {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    try {
      // The returned path is discarded; only whether canonicalization throws matters, and a path
      // that does not exist can still pass.
      file.getCanonicalPath();
    }
    catch (IOException e) {
      return false;
    }
    return true;
  }

  /**
   * Returns null when every character is valid, including for an empty name.
   */
  public static Character firstInvalidChar(final String fileName) {
    Character c = null;
    if (fileName == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Scans left to right and stops at the first invalid character, e.g. "a:b*" gives ':'.
    for (int i = 0; i < fileName.length(); ++i) {
      final char ch = fileName.charAt(i);
      if (!isValidFileNameChar(ch)) {
        c = ch;
        break;
      }
    }
    return c;
  }

  public static String replaceInvalidChars(final String fileName) {
    if (fileName == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final StringBuilder sb = new StringBuilder(fileName.length());
    for (int i = 0; i < fileName.length(); ++i) {
      final char ch = fileName.charAt(i);
      if (isValidFileNameChar(ch)) {
        sb.append(ch);
      }
      else {
        // Length is preserved, e.g. "a:b" gives "a-b".
        sb.append('-');
      }
    }
    final String result = sb.toString();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public static File createTempFileNamed(final String prefix, final String suffix) throws IOException {
    if (prefix == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (suffix == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // Names are tried in the java.io.tmpdir directory, e.g. prefix "snap" and suffix ".txt" give
    // snap1.txt, then snap2.txt.
    final File tmpDir = new File(System.getProperty("java.io.tmpdir"));
    final Random random = new Random();
    for (int i = 1; ; ++i) {
      // Tries prefix1suffix to prefix99suffix in order, then random numbers.
      final int randomVal = (i >= 100) ? Math.abs(random.nextInt()) : i;
      final File file = new File(tmpDir, prefix + randomVal + suffix);
      // createNewFile succeeds only for a file it created just now, so an existing file is never
      // returned. A missing temp directory ends the loop with an IOException.
      if (file.createNewFile()) {
        if (file == null) {
          throw new IllegalStateException("Method must not return null");
        }
        return file;
      }
    }
  }

  public static boolean canWriteDirectory(final File dir) {
    if (dir == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // On Windows an existing directory passes only if a probe file can be created and deleted.
    // canWrite must hold as well.
    if (ProfilerConfig.isWindows && dir.isDirectory()) {
      try {
        final File tmpFile = File.createTempFile("yjp_chk_", ".tmp", dir);
        // The probe is removed again, and a failed delete goes unnoticed.
        deleteFile(tmpFile);
      }
      catch (IOException e) {
        return false;
      }
    }
    // Elsewhere, and for a path that is not an existing directory, File.canWrite alone gives the
    // answer.
    return dir.canWrite();
  }

  // Rethrows any throwable, checked ones included, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so nothing is tested at runtime and the throwable
    // leaves as it is; callers write throw sneakyThrow(t) so the compiler treats the statement as
    // ending there.
    throw (T) thrown;
  }
}
