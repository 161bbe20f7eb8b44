/*
 * Dumps the text of every string object in a heap snapshot to a UTF-8 file, one string per line.
 * Newline, carriage return and backslash are escaped, so 'a', newline, 'b' is written as a\nb and
 * each string stays on a single line. The try/finally closes the writer in every case, and when
 * the body has already failed, a failure of close is attached to the original exception instead of
 * replacing it.
 */
package com.alvero.export;

import com.alvero.ProfilerConfig;
import com.alvero.heap.model.HeapSnapshot;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class TextExporter {
  public static void export(HeapSnapshot snapshot, File file) throws IOException {
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (file == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    OutputStreamWriter out = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)),
                                                    ProfilerConfig.UTF8_CHARSET);
    Throwable toThrow = null;
    try {
      int size = snapshot.getAllObjects().size();
      // Object index 0 is skipped, and strings whose chars come back null write no line.
      for (int i = 1; i < size; ++i) {
        if (snapshot.isString(i)) {
          char[] chars = snapshot.readChars(i, true);
          if (chars != null) {
            for (char ch : chars) {
              switch (ch) {
                case '\n':
                  out.write("\\n");
                  break;
                case '\r':
                  out.write("\\r");
                  break;
                case '\\':
                  out.write("\\\\");
                  break;
                default:
                  out.write(ch);
              }
            }
            out.write("\n");
          }
        }
      }
    } catch (Throwable e) {
      toThrow = e;
      throw e;
    } finally {
      if (out != null) {
        if (toThrow != null) {
          try {
            out.close();
          } catch (Throwable z) {
            toThrow.addSuppressed(z);
          }
        } else {
          out.close();
        }
      }
    }
  }
}
