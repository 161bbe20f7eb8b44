/*
 * Builds a panel showing one help link per hint attached to the showing components in the same
 * root pane, ordered top to bottom by where those components sit. A one-second Swing timer and a
 * settings listener, both run by HelpBarContainer only while the panel is displayable, call
 * refresh. refresh applies the show setting and, when the panel is on screen, rebuilds the links.
 * The listener added to the content area turns the setting off and posts a notification. The last
 * hint list is kept, so a scan that finds the same hints leaves the components untouched.
 */
package com.alvero.ui;

import com.alvero.actions.HelpAction;
import com.alvero.prefs.UiSettings;
import com.alvero.settings.Workspace;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.n.binding.UiContext;
import com.alvero.ui.laf.ColoredBorder;
import com.alvero.ui.laf.LafTheme;
import com.alvero.n.notification.NotificationKind;
import com.alvero.n.notification.NotificationManager;
import com.alvero.n.notification.NotificationModel;
import com.alvero.util.Asserts;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Help bar showing documentation hints attached to the currently visible components. User can hide
 * the help bar, which is then turned off in the settings.
 */
public final class HelpBar {

  /**
   * Creates help bar component.
   */
  public HelpBar() {
    UiSettings uiSettings = Workspace.current().requireComponent(UiSettings.class);
    this.hintsPanel = SwingUtil.panel(new GridBagLayout());
    this.hintArea = new HelpBarContent(this, hintsPanel);
    hintArea.setBorder(new ColoredBorder(LafTheme.BORDER, 1, 0, 0, 0));
    hintArea.addListener(
        () -> {
          uiSettings.setHelpbarShown(false);
          NotificationModel model = new NotificationModel(NotificationKind.INFO);
          model.setPriority(5_000);
          model.setMessage("To show the Help Bar again use <b>Settings | Show Help Bar</b>");
          NotificationManager.getInstance().show(model);
        });
    // Swing timers fire on the event dispatch thread, so refresh runs there every 1000 ms;
    // HelpBarContainer starts and stops it in addNotify and removeNotify.
    this.refreshTimer = new Timer(1000, event -> refresh());
    this.panel = new HelpBarContainer(this, new BorderLayout(), uiSettings);
    panel.add(hintArea, BorderLayout.CENTER);
    // At construction the panel is not yet showing, so this call only applies the visibility
    // setting.
    refresh();
  }

  public final JPanel getPanel() {
    JPanel result = panel;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /** Updates content of the help bar and toggles its visibility. */
  final void refresh() {
    boolean shown = Workspace.current().requireComponent(UiSettings.class).isHelpbarShown();
    hintArea.setVisible(shown);
    // Skips the component walk while the bar is not on screen.
    if (panel.isShowing()) {
      updateHints();
    }
  }

  final Timer refreshTimer;

  private final JPanel panel;
  private final ComponentPanel<JComponent> hintArea;
  private final JPanel hintsPanel;

  /** Currently shown list of hints: stored to avoid unnecessary regeneration of hint panel */
  private ArrayList<HelpHint> shownHints;

  private void updateHints() {
    Map<HelpHint, Point> visibleHints = new HashMap<>();

    // collect help hints attached to components which are currently visible

    Container rootPane = SwingUtil.findAncestorOrSelf(JRootPane.class, panel);
    if (rootPane == null) {
      return;
    }

    SwingUtils.forEachComponent(
        rootPane,
        component -> {
          if (!component.isShowing()) {
            return;
          }
          List<? extends UiContext> contexts = ContextRegistry.getContexts(component);
          Point position = new Point(0, 0);
          for (UiContext context : contexts) {
            Object hint = context.getValue(ContextKey.HINT);
            Point location = SwingUtilities.convertPoint(component, position, rootPane);
            if (hint instanceof HelpHint) {
              // A hint found on several components keeps the location of the one visited last,
              // since put replaces the earlier value.
              visibleHints.put((HelpHint) hint, location);
            } else if (hint instanceof HelpHint[]) {
              HelpHint[] hints = (HelpHint[]) hint;
              Asserts.arrayFilled(hints);
              for (HelpHint h : hints) {
                visibleHints.put(h, location);
              }
            }
          }
        });

    // Removed so that NONE never produces a link.
    visibleHints.remove(HelpHint.NONE);

    ArrayList<HelpHint> hintsList = new ArrayList<>(visibleHints.keySet());
    // Example: hints at y 120 and y 40 are listed with the y 40 one first; ties follow HashMap
    // iteration order.
    hintsList.sort(Comparator.comparingInt(hint -> visibleHints.get(hint).y));

    // List equality compares HelpHint.equals element by element, so the same hints in the same
    // order skip the rebuild.
    if (hintsList.equals(shownHints)) {
      return;
    }
    shownHints = hintsList;

    hintsPanel.removeAll();
    int x = 0;
    for (HelpHint helpHint : shownHints) {
      hintsPanel.add(
          HelpAction.createHelpAction(
              helpHint.topic, HelpAction.helpIndexIcon, helpHint.key),
          new LayoutConstraints(
              x++, 0, 1, 1, 0.0, 1.0, Anchor.WEST, Fill.BOTH, new Insets(0, 0, 0, Spacing.toPixels(2.0))));
    }
    // A trailing label with weightx 1.0 takes all spare width, which keeps the hint links at
    // weightx 0 packed to the left.
    hintsPanel.add(
        new JLabel(),
        new LayoutConstraints(
            x, 0, 1, 1, 1.0, 1.0, Anchor.EAST, Fill.NONE));
    // Needed after removeAll and add so the changed children are laid out again and painted.
    hintsPanel.revalidate();
    hintsPanel.repaint();
  }
}
