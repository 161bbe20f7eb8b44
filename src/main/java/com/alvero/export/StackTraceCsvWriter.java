/*
 * Writes the frame ids set in an EventRef as a two-column CSV table. For each set bit, it follows
 * getFrameParent from that frame until the id drops to zero or below, formats every frame's method
 * name, and joins the names into one quoted field.
 */
package com.alvero.export;

import com.alvero.ProfilerConfig;
import com.alvero.n.calltree2.CallTreePanel;
import com.alvero.snapshot.BitIterator;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.SnapshotDatabase;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes the stacks of the frames that TableWriter marked: one row per frame id, with the stack
 * from the frame up to the root, one method a line.
 */
public final class StackTraceCsvWriter {
  private final SnapshotDatabase db;
  private final EventRef frames;

  public StackTraceCsvWriter(SnapshotDatabase db, EventRef frames) {
    if (db == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (frames == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.db = db;
    this.frames = frames;
  }

  public void writeTo(Writer out) throws IOException {
    out.append("\"ID\",\"stack\"").append(ProfilerConfig.lineSeparator);
    // Rows come out in the order the BitIterator yields the set frame ids.
    BitIterator it = frames.iterator();
    while (it.advance()) {
      int frame = it.getCurrent();
      out.append("\"").append(Integer.toString(frame)).append("\",\"");
      boolean first = true;
      // The walk ends on any id of zero or less, so a frame id of 0 gives a row with an empty
      // stack.
      for (int f = frame; f > 0; f = db.getFrameParent(f)) {
        if (!first) {
          // A bare newline separates methods inside the quoted field, so the whole stack stays in
          // one CSV cell. Row ends use the configured line separator instead.
          out.append("\n");
        }
        first = false;
        // Quotes inside method names are escaped so they cannot close the field early.
        out.append(Exporter.escapeQuotes(CallTreePanel.formatMethodName(db, f, false, true)));
      }
      out.append("\"").append(ProfilerConfig.lineSeparator);
    }
  }
}
