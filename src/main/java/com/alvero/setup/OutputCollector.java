/*
 * Reads one input stream to its end on a daemon thread and, when a list is supplied, decodes what
 * it read and appends it line by line. The caller starts the thread and later calls waitForFinish.
 * That call either waits without limit or, when ProcessRunner.joinWithTimeout is set, waits one
 * second and then interrupts the thread.
 */
package com.alvero.setup;

import com.alvero.ProfilerConfig;
import com.alvero.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class OutputCollector extends Thread {
  private final InputStream stream;
  /**
   * May be null: the stream is then still read to the end, but its bytes are discarded.
   */
  private final List<String> lines;
  private final String charsetName;

  public OutputCollector(InputStream stream, List<String> lines, String name, String charsetName) {
    super(name);
    this.stream = stream;
    this.lines = lines;
    // A null charset name falls back to UTF-8.
    this.charsetName = StringUtils.nullToDefault(charsetName, ProfilerConfig.UTF8_CHARSET.name());
    setDaemon(true);
  }

  @Override
  public void run() {
    try {
      ByteArrayOutputStream baos = (lines != null) ? new ByteArrayOutputStream() : null;
      BufferedInputStream in = new BufferedInputStream(stream);
      try {
        int b;
        while ((b = in.read()) != -1) {
          if (baos != null) {
            baos.write(b);
          }
        }
      } finally {
        in.close();
      }
      if (lines != null) {
        // Bytes are decoded only after the stream ends, so a multi-byte character is decoded
        // whole.
        String output = baos.toString(charsetName);
        if (!output.isEmpty()) {            
          if (ProfilerConfig.isWindows) {
            output = StringUtils.normalizeNewlines(output);
          }
          // split drops trailing empty strings, so output "a\nb\n" yields two lines, not three.
          Collections.addAll(lines, output.split("\n"));
        }
      }
    } catch (IOException e) {
      // A read failure leaves the list unchanged, since lines are added only after the whole
      // stream was read.
      return;
    }
  }

  void waitForFinish() {
    try {
      if (ProcessRunner.joinWithTimeout) {
        join(1000);
        interrupt();
      } else {
        join();
      }
    } catch (Exception e) {
      // ignore
    }
  }
}
