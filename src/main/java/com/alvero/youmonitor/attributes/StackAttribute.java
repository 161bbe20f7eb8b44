/*
 * Reads a JSON array of frame objects into StackTraceElements and prints them as the "\tat" lines
 * of a stack trace.
 */
package com.alvero.youmonitor.attributes;

import com.google.gson.stream.JsonReader;
import com.alvero.youmonitor.AttributeParser;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A stack trace written as an array of frames {"class","method","file","line","native"}.
 */
public final class StackAttribute implements Attribute {
  public final StackTraceElement[] frames;

  public StackAttribute(StackTraceElement[] frames) {
    this.frames = frames;
  }

  public static StackAttribute parse(JsonReader reader, AttributeParser state) throws IOException {
    ArrayList<StackTraceElement> frames = new ArrayList<>();
    reader.beginArray();
    while (reader.hasNext()) {
      // These defaults keep StackTraceElement's constructor from throwing on a frame without a
      // class or method; line -1 means the line is unknown.
      String className = "";
      String method = "";
      String file = null;
      int line = -1;
      reader.beginObject();
      while (reader.hasNext()) {
        String name = reader.nextName();
        switch (name) {
          case "class": className = reader.nextString(); break;
          case "method": method = reader.nextString(); break;
          case "file": file = reader.nextString(); break;
          case "line": line = reader.nextInt(); break;
          // StackTraceElement marks a native method with line -2
          case "native": line = reader.nextBoolean() ? -2 : line; break;
          // Unknown keys are skipped, so extra frame fields do not break reading.
          default: reader.skipValue();
        }
      }
      reader.endObject();
      frames.add(new StackTraceElement(className, method, file, line));
    }
    reader.endArray();
    // Frames keep the array's order.
    return new StackAttribute(frames.toArray(new StackTraceElement[0]));
  }

  public void appendTo(StringBuilder sb) {
    for (StackTraceElement frame : frames) {
      sb.append("\tat ").append(frame).append('\n');
    }
  }
}
