/*
 * Read-only HTML text pane whose updateUI rebuilds its styles from an HtmlPaneBuilder on every
 * look-and-feel update. It starts from the kit's default sheet, then adds text, font, code,
 * highlight, margin and link rules, then the builder's own rules, and finally reloads the
 * builder's HTML. Null builder colors fall back to the TextArea foreground and the hyperlink
 * theme.
 */
package com.alvero.ui;

import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.theme.SelectionTheme;
import com.alvero.ui.theme.ThemeBinding;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

class StyledHtmlPane extends JTextPane {
  StyledHtmlPane(HtmlPaneBuilder builder) {
    this.builder = builder;
    // JTextPane's constructor ran updateUI before builder was set (as a former inner class, the
    // builder came first), so the styles are installed now.
    updateUI();
  }

  public void updateUI() {
    super.updateUI();
    // builder is null only during the JTextPane constructor's own updateUI call, before the field
    // is assigned; the constructor repeats the call afterwards.
    if (builder == null) {
      return;
    }
    HTMLEditorKit kit = new HTMLEditorKit();
    StyleSheet beforeSS = kit.getStyleSheet();
    StyleSheet ss = new StyleSheet();
    // Wraps the kit's default sheet, so the rules below add to the stock HTML styles instead of
    // replacing them.
    ss.addStyleSheet(beforeSS);

    Color textColor = builder.textColor != null
                      ? builder.textColor
                      : UIManager.getColor("TextArea.foreground");
    Color linkColor;
    if (builder.linkColor != null) {
      linkColor = builder.linkColor;
    } else {
      linkColor = ThemeBinding.<SelectionTheme>require("Hyperlink.style").colorFor(false);
    }
    Font font = Fonts.getLabelFont();
    ss.addRule("body {color: #" + SwingUtils.colorToHex(textColor) + ";}");
    ss.addRule("body {font-family: " + font.getFamily() + ";}");
    ss.addRule("body {font-size: " + font.getSize() + ";}");
    ss.addRule("code {font-family: monospaced;}");
    ss.addRule("code {font-size: " + font.getSize() + ";}");
    ss.addRule(".highlight {background: #" + SwingUtils.colorToHex(LafTheme.highlightStyle) + ";}");
    ss.addRule("body {margin: 0 0 0 0;}");
    ss.addRule("html {margin: 0 0 0 0;}");
    ss
      .addRule("a {color: #" + SwingUtils.colorToHex(linkColor) + "}");
    for (final String styleRule : builder.styleRules) {
      ss.addRule(styleRule);
    }
    // setEditorKit gives the pane a new document, so the style sheet must be attached after it.
    // setText then reloads the HTML under the new styles.
    setEditorKit(kit);
    ((HTMLDocument) getDocument()).getStyleSheet().addStyleSheet(ss);
    setText(builder.html);
  }

  final HtmlPaneBuilder builder;
}
