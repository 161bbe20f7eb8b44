/*
 * Toggles a white panel over the application frame's layered pane. The panel is added to the base
 * layer on one call and removed on the next.
 */
package com.alvero.actions;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;
import com.alvero.ui.laf.LafTheme;
import com.alvero.n.menu.AppFrame;
import com.alvero.n.menu.OverlayPane;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

public class OverlayToggleAction extends ActionItem {
  /**
   * Holds the shown panel, or null when none is shown. The field selects which branch
   * performAction takes.
   */
  private JComponent overlay;

  @Override
  public boolean isKeepOpenOnClick() {
    return true;
  }

  @Override
  public void performAction(UiContext context) {
    JLayeredPane pane = ((AppFrame) context.getRequiredValue(ContextKey.APP_FRAME)).getLayeredPane();
    if (overlay == null) {
      JPanel panel1 = new JPanel();
      panel1.setBackground(LafTheme.WHITE);
      pane.add(panel1, OverlayPane.BASE_LAYER);
      // The bounds are set once, to the pane's size at the moment the panel is added.
      panel1.setBounds(0, 0, pane.getWidth(), pane.getHeight());
      overlay = panel1;
    } else {
      pane.remove(overlay);
      // Repainting clears the area the removed panel covered.
      pane.repaint();
      overlay = null;
    }
  }

  @Override
  public void beforeAction(UiContext context) {
    // The action needs an app frame, and performAction reads it with a required lookup.
    setEnabled((AppFrame) context.getValue(ContextKey.APP_FRAME) != null);
  }
}
