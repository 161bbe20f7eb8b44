/*
 * Base for actions that open a snapshot view as a tab: subclasses supply the title, icon and
 * component, and the final methods decide where the tab goes. perform reaches the pane through the
 * context's ViewContext and, for single-instance views, finds an existing tab by its title.
 */
package com.alvero.actions;

import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.snapshot.SettingsState;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.TabbedPane;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Action that opens one view of a snapshot as a tab of the snapshot's tabbed pane. A view made
 * with selectExisting set exists once per snapshot: running the action again selects its tab.
 */
public abstract class OpenAction extends RecentSessionAction {
  /**
   * Checked only in perform; addTo and openTab always add a new tab, even when one with the same
   * title exists.
   */
  private final boolean selectExisting;

  protected OpenAction(boolean selectExisting) {
    this.selectExisting = selectExisting;
  }

  /**
   * defaultChild is the index of the sidebar item to select first, or -1 for the view's default.
   */
  protected abstract JComponent createComponent(@NotNull SnapshotDatabase snapshot, SettingsState settings, int defaultChild);

  protected abstract String getTitle();

  protected abstract Icon getIcon();

  /**
   * Appends the view as the last tab, without selecting it.
   */
  public final void addTo(@NotNull TabbedPane tabs) {
    tabs.insertTab(getTitle(), getIcon(), createComponent(tabs.getSettings(), null, -1), null, tabs.getTabCount());
  }

  public final void openTab(@NotNull TabbedPane tabs, SettingsState settings) {
    tabs.addTab(getTitle(), getIcon(), createComponent(tabs.getSettings(), settings, -1));
  }

  public final void openWhatIf(@NotNull TabbedPane tabs, @NotNull SettingsState settings) {
    openTab(tabs, settings);
  }

  @Override
  public void perform(@NotNull UiContext context) {
    TabbedPane tabs = ((ViewContext) context).getRequiredTabbedPane();
    if (selectExisting) {
      // Tabs are matched by title, so two views with equal getTitle share one tab here; -1 means
      // no tab has that title.
      int index = tabs.indexOfTab(getTitle());
      if (index != -1) {
        tabs.setSelectedIndex(index);
        return;
      }
    }
    // openTab passes null settings, as addTo does.
    openTab(tabs, null);
  }
}
