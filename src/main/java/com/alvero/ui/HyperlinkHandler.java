/*
 * Acts only on activation, so hovering over a link does nothing. The link text comes from the
 * event description, falls back to the URL, and then to an empty string. Its prefix is tested in a
 * fixed order: httpScheme, httpsScheme, helpScheme, then actionScheme. Anything left over goes to
 * onAction unchanged.
 */
package com.alvero.ui;

import com.alvero.actions.HelpAction;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Follows the links of HTML panes and notifications: web addresses open in the browser, help://
 * links open the help topic, and any other link (action:// or a bare name) goes to onAction.
 */
public class HyperlinkHandler implements HyperlinkListener {
  @Override
  public void hyperlinkUpdate(HyperlinkEvent e) {
    if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
      return;
    }
    String link = e.getDescription();
    if (link == null) {
      // An empty link matches no prefix and reaches onAction as an empty string.
      link = e.getURL() != null ? e.getURL().toString() : "";
    }
    if (link.startsWith(HtmlPaneBuilder.httpScheme) || link.startsWith(HtmlPaneBuilder.httpsScheme)) {
      DesktopUtils.openUrl(link);
    } else if (link.startsWith(HtmlPaneBuilder.helpScheme)) {
      HelpAction.openHelp(HelpTopic.parse(link.substring(HtmlPaneBuilder.helpScheme.length())));
    } else if (link.startsWith(HtmlPaneBuilder.actionScheme)) {
      onAction(link.substring(HtmlPaneBuilder.actionScheme.length()));
    } else {
      onAction(link);
    }
  }

  /**
   * Runs the link's action; by default there is none.
   */
  public void onAction(String action) {
  }
}
