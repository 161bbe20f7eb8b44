/*
 * Toolbar panel holding the ignore, undo-last and undo-all actions. Each action reaches the
 * explorer's ignored list through owner and calls onChange, which the explorer supplies as its
 * path refresher.
 */
package com.alvero.explorer.outgoing;

import com.alvero.actions.RecentSessionAction;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionToolBar;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.JPanel;

final class IgnoredRefsPanel extends JPanel {
  final Runnable onChange;
  final PathsExplorer owner;

  public IgnoredRefsPanel(PathsExplorer owner, Runnable onChange) {
    super(new BorderLayout());
    if (onChange == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    this.owner = owner;
    this.onChange = onChange;

    // All three actions share this panel, so one refresh callback serves them all.
    ActionGroup ignoredGroup = new ActionGroup(
            Arrays.<RecentSessionAction>asList(new IgnoreSelectedAction(this), new UndoLastAction(this), new UndoAllAction(this)));

    ActionToolBar bar = new ActionToolBar(ignoredGroup, 0);
    add(bar, "Center");
  }
}
