/*
 * Menu action that opens the events view for a session. createComponent chooses by snapshot kind:
 * a vanilla HPROF snapshot gets a centered notice made of two help links around a text label, and
 * any other session gets an EventsPanel with the default table scope. The action is enabled
 * through isAvailable, which needs a record set on the current tab.
 */
package com.alvero.actions;

import com.alvero.ui.FormPanel2;
import com.alvero.n.binding.ViewContext;
import com.alvero.n.binding.UiContext;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.ConfigHelpTopics;
import com.alvero.n.calltree2.EventsPanel;
import com.alvero.n.calltree2.TableScope;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.SettingsState;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class EventsView extends OpenAction {
  public EventsView() {
    super(true);
  }

  @Override
  @NotNull
  protected final JComponent createComponent(@NotNull final SnapshotDatabase session, final SettingsState settingsState, final int defaultChild) {
    final SnapshotDatabase o = session;
    if (session.isVanillaHprof()) {
      // The notice reads as one sentence: the Events link, the label, then the HPROF snapshots
      // link.
      final JPanel panel = new FormPanel2().add4(HelpAction.createHelpAction(HelpTopics.probes, null, "Events"))
            .addLabel(" are not available in ")
            .add4(HelpAction.createHelpAction(ConfigHelpTopics.hprofSnapshots, null, "HPROF snapshots"))
            .getCenteredPanel();
      return panel;
    } else {
      final EventsPanel result = new EventsPanel(o, null, null, TableScope.DEFAULT, null);
      return result;
    }
  }

  @Override
  @NotNull
  protected final String getTitle() {
    final String NAME = "Events";
    return NAME;
  }

  @Override
  protected Icon getIcon() {
    return EventsPanel.EVENTS_ICON;
  }

  public static boolean isAvailable(@NotNull ViewContext context) {
    boolean result = context.getRecordSetFromTab() != null;

    return result;
  }

  public final void updateEnabled(@NotNull ViewContext context) {
    setEnabled(isAvailable(context));
  }

    @Override
    public void updateEnabled(@NotNull UiContext context) {
        updateEnabled((ViewContext) context);
    }
}
