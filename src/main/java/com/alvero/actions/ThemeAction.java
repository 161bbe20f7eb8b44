/*
 * Couples one LookAndFeel2 to a radio menu item: updateEnabled sets the check mark, and perform
 * looks up the workspace's ThemeManager and applies the theme.
 */
package com.alvero.actions;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.actions.ActionType;
import com.alvero.n.binding.UiContext;
import com.alvero.n.theme.ThemeManager;
import com.alvero.settings.Workspace;
import com.alvero.ui.laf.LookAndFeel2;
import org.jetbrains.annotations.NotNull;

/**
 * Radio item of the theme menu: checked while its theme is the current one; choosing it applies
 * the theme through the ThemeManager, which stores the choice.
 */
public abstract class ThemeAction extends ActionItem<UiContext> {
  protected ThemeAction() {
    super(ActionType.RADIO);
  }

  protected abstract LookAndFeel2 getTheme();

  @Override
  public void updateEnabled(@NotNull UiContext context) {
    // The comparison uses ==, so getTheme must return the same instance that
    // LookAndFeel2.getCurrent reports.
    setChecked(LookAndFeel2.getCurrent() == getTheme());
  }

  @Override
  public void perform(@NotNull UiContext context) {
    Workspace.current().requireComponent(ThemeManager.class).applyLookAndFeel(getTheme(), true);
  }
}
