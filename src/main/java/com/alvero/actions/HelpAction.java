/*
 * Opens help pages in the desktop browser. performAction always opens the help index, and the
 * hyperlinks built here open their own topic; both go through openHelp, which hands the topic's
 * URL to the desktop opener. createHelpAction only chooses the hover hint and then delegates to
 * createHelpActionWithText, which builds the hyperlink.
 */
package com.alvero.actions;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.ui.DesktopUtils;
import com.alvero.ui.HelpTopic;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.Hyperlink;
import com.alvero.ui.IconCache;

import javax.swing.Icon;

public final class HelpAction extends ActionItem<UiContext> {
  /**
   * Both icons are loaded once, when the class is initialized, and are shared by every caller.
   */
  public static final Icon helpIndexIcon = IconCache.loadIcon("/help-11.png");
  public static final Icon helpTopicIcon = IconCache.loadIcon("/help-20.png");

  @Override public void performAction(UiContext uiContext) {
    if (uiContext == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    openHelp(HelpTopics.index);
  }

  /** Opens the given help page in a browser. **/
  public static void openHelp(HelpTopic page) {
    if (page == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    DesktopUtils.openPath(page.getUrl());
  }

  public static Hyperlink createHelpAction(HelpTopic page, Icon icon, String label) {
    if (page == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (label == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    // Example: passing HelpTopics.index gives the hint Open Help index in browser, and any other
    // topic gets Open Help topic in browser; equals decides, so an equal topic instance also
    // counts as the index.
    Hyperlink method = createHelpActionWithText(page, icon, label, page.equals(HelpTopics.index) ? "Open Help index in browser" : "Open Help topic in browser");
    if (method == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return method;
  }

  public static Hyperlink createHelpActionWithText(final HelpTopic page, Icon icon, String label, String hint) {
    if (page == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (label == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    if (hint == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    // The listener captures page, so every click reopens that same topic whatever the event
    // carries.
    Hyperlink method = new Hyperlink(label, icon, hint, ev -> openHelp(page));
    if (method == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return method;
  }
}
