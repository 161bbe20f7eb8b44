/*
 * Builds two text panes with HtmlPaneBuilder, one of them with an extra style rule for p. It reads
 * the foreground of the p rule from each pane's document style sheet and from a new
 * HTMLEditorKit's sheet. Green in the first pane and black in the other two shows that the added
 * rule stayed in its own pane.
 */
package com.alvero.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alvero.settings.Workspace;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.junit.jupiter.api.Test;

/**
 * An HTML pane (as tooltips, notifications and message dialogs build them) shows its own style
 * rules, and they reach no other pane and no other HTML editor kit.
 */
class HtmlPaneBuilderTest {
  @Test
  void aPanesStyleRulesStayInThatPane() throws Exception {
    if (!Workspace.isCreated()) new Workspace(false).initAll();
    SwingUtilities.invokeAndWait(() -> {
      JTextPane tooltip = new HtmlPaneBuilder().addStyleRule("p {color: #00ff00;}").withHtml("<html><p>a</p></html>").build();
      JTextPane other = new HtmlPaneBuilder().withHtml("<html><p>b</p></html>").build();

      assertEquals(Color.GREEN, colorOfP(((HTMLDocument) tooltip.getDocument()).getStyleSheet()));
      assertEquals(Color.BLACK, colorOfP(((HTMLDocument) other.getDocument()).getStyleSheet()));
      // A new HTMLEditorKit returns the default style sheet that all kits share, so black here
      // means the added rule did not reach that shared sheet.
      assertEquals(Color.BLACK, colorOfP(new HTMLEditorKit().getStyleSheet()));
    });
  }

  private static Color colorOfP(StyleSheet sheet) {
    // getRule merges the rules that match the selector p, and getForeground reads the colour from
    // the merged attributes.
    return sheet.getForeground(sheet.getRule("p"));
  }
}
