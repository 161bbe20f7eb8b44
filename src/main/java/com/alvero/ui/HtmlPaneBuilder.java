/*
 * Fluent builder that collects text and link colors, extra CSS rules and HTML, then builds a
 * read-only, unfocusable, transparent, borderless HTML pane. The builder object itself goes to
 * StyledHtmlPane, which reads these fields again on every updateUI. A builder changed after build
 * therefore affects the pane at its next UI update. A null color means the pane falls back to the
 * UI defaults.
 */
package com.alvero.ui;

import com.alvero.util.ObjectRef;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JTextPane;

public final class HtmlPaneBuilder {
  public final HtmlPaneBuilder addStyleRule(final String style) {
    if (style == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    styleRules.add(style);
    return this;
  }

  public final HtmlPaneBuilder withTextColor(final Color color) {
    textColor = color;
    return this;
  }

  public final HtmlPaneBuilder withLinkColor(final Color color) {
    linkColor = color;
    return this;
  }

  public final HtmlPaneBuilder withHtml(final String str) {
    html = str;
    return this;
  }

  public final JTextPane build() {
    ObjectRef<Dimension> size = new ObjectRef<Dimension>();
    JTextPane result = new StyledHtmlPane(this);
    result.setFocusable(false);
    result.setContentType("text/html");
    result.setEditable(false);
    result.setText(html);
    result.setOpaque(false);
    result.setBorder(BorderFactory.createEmptyBorder());
    size.setValue(result.getPreferredSize());

    return result;
  }

  public static final String httpScheme = "http://";
  public static final String httpsScheme = "https://";
  public static final String helpScheme = "help://";
  public static final String actionScheme = "action://";
  Color textColor;
  Color linkColor;
  String html;
  /**
   * Extra CSS rules, appended after the pane's default rules in insertion order; null rules are
   * rejected by addStyleRule.
   */
  final ArrayList<String> styleRules = new ArrayList<String>(2);
}
