/*
 * Walks a component tree depth first and writes its visible text to a Writer. A form panel is
 * written as its title, then indented rows, then a blank line. A standalone label, text component
 * or button gives one line each, and any other container is descended into. A hidden component is
 * skipped together with everything below it, and HTML text is reduced to plain text before it is
 * written.
 */
package com.alvero.export;

import com.alvero.ProfilerConfig;
import com.alvero.ui.FormPanel;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.io.Writer;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

/**
 * Writes the text a form-like component shows: each FormPanel as its title followed by one line
 * per "Label: value" row; text outside form panels goes out a line per component.
 */
public final class ComponentTextWriter {
  private final JComponent component;

  public ComponentTextWriter(JComponent component) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.component = component;
  }

  public void writeText(Writer out) throws IOException {
    write(component, out);
  }

  private static void write(Component c, Writer out) throws IOException {
    if (!c.isVisible()) {
      return;
    }
    // Checked before the text component case, so a form panel's children are always grouped into
    // rows rather than written one per line.
    if (c instanceof FormPanel) {
      FormPanel form = (FormPanel) c;
      out.append(form.getTitle()).append(ProfilerConfig.lineSeparator);
      StringBuilder line = new StringBuilder();
      for (Component child : form.getComponents()) {
        // A child container gives all its texts joined by spaces, so a nested value panel becomes
        // one group of words within the row.
        String text = collectText(child).trim();
        if (text.isEmpty()) {
          continue;
        }
        // A label ending in ':' starts the next "Label: value" row.
        if (child instanceof JLabel && text.endsWith(":") && line.length() > 0) {
          // Example: children "Name:", "main", "State:", "RUNNABLE" give the rows "  Name: main"
          // and "  State: RUNNABLE". The first label only starts a row, because the buffer is
          // still empty.
          out.append("  ").append(line).append(ProfilerConfig.lineSeparator);
          line.setLength(0);
        }
        if (line.length() > 0) {
          line.append(' ');
        }
        line.append(text);
      }
      // Writes the last row, which no following label closed.
      if (line.length() > 0) {
        out.append("  ").append(line).append(ProfilerConfig.lineSeparator);
      }
      // A blank line separates one form from the next.
      out.append(ProfilerConfig.lineSeparator);
    } else if (c instanceof JLabel || c instanceof JTextComponent || c instanceof AbstractButton) {
      String text = collectText(c).trim();
      if (!text.isEmpty()) {
        out.append(text).append(ProfilerConfig.lineSeparator);
      }
    } else if (c instanceof Container) {
      // Only plain containers reach here, so the children of a label, text component or button are
      // never written separately.
      for (Component child : ((Container) c).getComponents()) {
        write(child, out);
      }
    }
  }

  /**
   * The visible texts of c and its children, joined with spaces, HTML markup removed.
   */
  private static String collectText(Component c) {
    // Hidden children add nothing, so a hidden value drops out of the joined row.
    if (!c.isVisible()) {
      return "";
    }
    String text = null;
    if (c instanceof JLabel) {
      text = ((JLabel) c).getText();
    } else if (c instanceof JTextComponent) {
      text = ((JTextComponent) c).getText();
    } else if (c instanceof AbstractButton) {
      text = ((AbstractButton) c).getText();
    }
    // A component with its own text returns it without visiting its children; only components
    // without text are joined from their children.
    if (text != null) {
      return stripHtml(text);
    }
    StringBuilder sb = new StringBuilder();
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        String s = collectText(child).trim();
        if (!s.isEmpty()) {
          if (sb.length() > 0) {
            sb.append(' ');
          }
          sb.append(s);
        }
      }
    }
    return sb.toString();
  }

  private static String stripHtml(String text) {
    // Case-insensitive prefix test: text that does not start with "<html>" is returned unchanged,
    // even if it holds tags.
    if (!text.regionMatches(true, 0, "<html>", 0, 6)) {
      return text;
    }
    // Line breaks become spaces before the other tags are dropped, so "<html>a<br>b</html>" gives
    // "a b". &amp; is decoded last, so "&amp;lt;" ends as "&lt;", not "<".
    return text.replaceAll("(?i)<br\\s*/?>", " ").replaceAll("<[^>]*>", "")
        .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
  }
}
