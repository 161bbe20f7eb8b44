/*
 * Writes styled text and icon items as HTML divs, taking class names from CssWriter. Text goes
 * through write, which opens a div with a color or bold class whenever the style changes and
 * leaves it open. Items go through writeItem or writeSelected, which close that div and queue
 * their class instead of writing it. Queued simple (::before) and other classes are combined into
 * one empty div when flushClasses runs, with a w or v class sized by how many equal items were
 * merged. finish must be called last.
 */
package com.alvero.export;

import com.alvero.ui.StyledColor;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.Writer;

class HtmlWriter {
  private final CssWriter cssWriter;
  /**
   * Style of the open text div, or null when none is open; it is compared by reference.
   */
  StyledColor currentStyle;

  /**
   * Queued simple class and how many consecutive items share it; the count is 0 when nothing is
   * queued.
   */
  String pendingId;
  int pendingIdCount;

  /**
   * Queued non-simple class and its item count, written after the simple one in the same div.
   */
  String pendingClass;
  int pendingClassCount;

  public HtmlWriter(CssWriter cssWriter) {
    if (cssWriter == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.cssWriter = cssWriter;
  }

  public void write(String s, StyledColor color, Writer out) throws IOException {
    if (s == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (color == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (out == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    flushClasses(out);

    // A lone '.' never opens or switches a div; it goes into whatever div is open, or into none.
    if (currentStyle != color && !s.equals(".")) {
      finish(out);

      final boolean bold = (color.style & Font.BOLD) != 0;
      // The default style maps to no color, so plain default text gets a bare div with no class.
      Color clr = color.equals(StyledColor.DEFAULT) ? null : color.getColor();
      String cl = cssWriter.colorClass(bold, clr);
      if (cl.isEmpty()) {
        out.append("<div>");
      } else {
        out.append("<div class=\"").append(cl).append("\">");
      }
      currentStyle = color;
    }

    writeEscaped(out, s);
  }

  /**
   * Only < and > are replaced; all other characters are copied as they are.
   */
  private void writeEscaped(Writer out, String str) throws IOException {
    if (out == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (str == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    for (int i = 0; i < str.length(); ++i) {
      char ch = str.charAt(i);
      switch (ch) {
        case '<':
          out.append("&lt;");
          break;
        case '>':
          out.append("&gt;");
          break;
        default:
          out.append(ch);
      }
    }
  }

  public void writeItem(String clazz, Writer out) throws IOException {
    if (clazz == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (out == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    appendItem(clazz, out, false);
  }

  public void writeSelected(String selectedClass, Writer out) throws IOException {
    if (selectedClass == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (out == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    appendItem(selectedClass, out, true);
  }

  private void appendItem(String clazz, Writer out, boolean selected) throws IOException {
    if (clazz == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (out == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // если раньше был div, то он закроется
    closeDiv(out);

    // Simple classes use the w width track and others the v track, so one div can carry both.
    boolean simple = cssWriter.simpleClasses.contains(clazz);
    if (simple) {
      // A simple item that follows a queued value class starts a new div, which keeps the simple
      // class first in the list.
      if (pendingClass != null) {
        flushClasses(out);
      }
      // Flushes when the class changes, when a selected item would push the count past 33 (which
      // keeps the suffix within w31), or when an unselected item meets exactly one queued item.
      // For example, 34 equal selected items give one div with w31 for the first 33 and a second
      // div for the last one.
      if ((pendingId != null && !clazz.equals(pendingId))
          || (selected && pendingIdCount - 1 == CssWriter.WIDTH_CLASS_COUNT)
          || (!selected && pendingIdCount == 1))
      {
        flushClasses(out);
      }
      pendingId = clazz;
      pendingIdCount++;
    } else {
      // The simple queue is not flushed here, so a value item can join a queued width item in the
      // same div.
      if ((pendingClass != null && !clazz.equals(pendingClass))
          || (selected && pendingClassCount - 1 == CssWriter.WIDTH_CLASS_COUNT)
          || (!selected && pendingClassCount == 1))
      {
        flushClasses(out);
      }
      pendingClass = clazz;
      pendingClassCount++;
    }
  }

  /**
   * Must be the last call; without it, the open text div is never closed and the queued items are
   * never written.
   */
  public void finish(Writer out) throws IOException {
    if (out == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    closeDiv(out);
    flushClasses(out);
  }

  private void closeDiv(Writer out) throws IOException {
    if (out == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (currentStyle != null) {
      out.append("</div>");
      currentStyle = null;
    }
  }

  private void flushClasses(Writer out) throws IOException {
    if (out == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Example output: simple class x with 3 items and class y with 1 item give <div class="x w1
    // y"></div>.
    if (pendingClass != null || pendingId != null) {
      out.append("<div class=\"");
      boolean needSpace = pendingId != null;
      if (pendingId != null) {
        writeClassList(pendingId, pendingIdCount, CssWriter.widthClassPrefix, out);

        pendingId = null;
        pendingIdCount = 0;
      }
      if (pendingClass != null) {
        if (needSpace) {
          out.append(" ");
        }
        writeClassList(pendingClass, pendingClassCount, CssWriter.valueClassPrefix, out);

        pendingClass = null;
        pendingClassCount = 0;
      }
      out.append("\"></div>");
    }
  }

  private void writeClassList(String clazz, int count, String valuePrefix, Writer out) throws IOException {
    if (clazz == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (valuePrefix == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (out == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    out.append(clazz);
    // One item needs no width class, and n items map to suffix n-2, so 2 items use w0 (46px).
    if (count > 1) {
      out.append(" ");
      out.append(valuePrefix);
      out.append(Integer.toString(count - 2));
    }
  }
}
