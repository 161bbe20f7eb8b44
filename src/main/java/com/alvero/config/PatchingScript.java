package com.alvero.config;

import com.alvero.ProfilerConfig;
import com.alvero.util.FileUtils2;
import com.alvero.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Copies the input line by line, inserting the header once and letting patchLine replace single
 * lines.
 */
abstract class PatchingScript extends StartupScript {

  public PatchingScript(String title, String location) {
    super(title, location);
  }

  /**
   * This method should return the line with agent option inserted. The result should not have line
   * terminator.
   *
   * @param line original line
   * @return modified line, or null to keep the original line
   */
  public abstract String patchLine(String line);

  /**
   * Returns a block inserted right after the header.
   *
   * @param lines all lines of the original file
   */
  public String getExtraHeader(String[] lines) {
    if (lines == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    return "";
  }

  @Override
  public boolean patchFile(File file) throws IOException {
    if (file == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    boolean patched = false;
    StringBuilder patchedBuf = new StringBuilder();
    boolean headerNeeded = true;
    String[] lines = FileUtils2.readLines(file);
    for (String line : lines) {
      String str = line;
      // On non-Windows hosts, leading "#" lines such as a shebang stay above the header, so the
      // shebang remains the first line.
      if (headerNeeded) {
        // On Windows the header always goes before the first line.
        if (ProfilerConfig.isWindows || !str.startsWith("#")) {
          patchedBuf.append(getHeader()).append(getExtraHeader(lines));
          headerNeeded = false;
        } else {
          patchedBuf.append(str).append(LINE_SEPARATOR);
          continue;
        }
      }
      String newLine = patchLine(str);

      if (newLine == null) {
        patchedBuf.append(str);
      } else {
        patchedBuf.append(newLine);
        patched = true;
      }
      patchedBuf.append(LINE_SEPARATOR);
    }

    // An empty file, or one holding only "#" lines, gets no header but is still written.
    if (headerNeeded) {
      Log.info("warning: header never written while processing " + file.getAbsolutePath());
    }
    FileUtils2.writeText(getOutputFile(file), patchedBuf.toString());

    // True only if patchLine replaced at least one line. The output file is written either way.
    return patched;
  }
}
