/*
 * Menu action that opens an exceptions panel for the session and ignores the settings and
 * default-child arguments. It is enabled only while the current tab has a record set.
 */
package com.alvero.actions;

import javax.swing.Icon;
import javax.swing.JComponent;

import com.alvero.deadlock.ExceptionsPanel;
import com.alvero.n.binding.ViewContext;
import com.alvero.n.binding.UiContext;
import com.alvero.snapshot.SettingsState;
import com.alvero.snapshot.SnapshotDatabase;
import org.jetbrains.annotations.NotNull;

public final class ExceptionsView extends OpenAction {
  public ExceptionsView() {
    super(true);
  }

  @Override
  @NotNull
  protected final JComponent createComponent(@NotNull SnapshotDatabase session, SettingsState o, int defaultChild) {
    final ExceptionsPanel exceptionsPanel = new ExceptionsPanel(session);
    return exceptionsPanel;
  }

  @Override
  protected Icon getIcon() {
    return ExceptionsPanel.ICON;
  }

  @Override
  @NotNull
  protected final String getTitle() {
    final String NAME = "Exceptions";
    return NAME;
  }

  public final void updateEnabled(@NotNull ViewContext context) {
    setEnabled(context.getRecordSetFromTab() != null);
  }

    @Override
    public void updateEnabled(@NotNull UiContext context) {
        updateEnabled((ViewContext) context);
    }
}
