/*
 * Overrides setText to turn multi-line text into HTML with br breaks, leaving single-line and null
 * text to JLabel.
 */
package com.alvero.ui;

import javax.swing.JLabel;

/**
 * Label that shows each line of its text on a line of its own; a plain JLabel shows line breaks as
 * nothing.
 */
public class WrapLabel extends JLabel {
  public WrapLabel(String text) {
    super();
    setText(text);
  }

  @Override
  public void setText(String text) {
    if (text == null || text.indexOf('\n') == -1) {
      super.setText(text);
      return;
    }
    StringBuilder html = new StringBuilder("<html>");
    // The limit -1 keeps trailing empty lines, so "a\n" splits into "a" and "" and becomes
    // <html>a<br></html>.
    for (String line : text.split("\n", -1)) {
      if (html.length() > "<html>".length()) html.append("<br>");
      // Escaping & first stops it from double-escaping the entities added for < and >.
      html.append(line.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
    }
    super.setText(html.append("</html>").toString());
  }
}
