/*
 * Main window built from a TabsPanel in the center, whose selected tab also serves as the toolbar
 * and drives the title, and a help bar to the south. The welcome page is the first tab, and
 * snapshot tabs (TabbedPane) and session tabs (ProfilerPanel) are found by type. TabsPanel.select
 * calls back into updateTitle, getHelpBar and isTabsEmpty, so those need tabs and helpBar set.
 */
package com.alvero.ui;

import com.alvero.ThreadLocalBuffers;
import com.alvero.n.menu.AppFrame;
import com.alvero.n.menu.ContentPane;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.n.binding.SupplierBinding;
import com.alvero.setup.Version;
import com.alvero.snapshot.ConfigProperties;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.util.EdtCheck;
import com.alvero.util.FileUtils2;
import com.alvero.util.StringUtils;

import java.io.File;

import javax.swing.JComponent;

public final class MainFrame extends AppFrame {
  private final HelpBar helpBar;

  private final TabsPanel tabs;

  public final WelcomePanel welcomePage;

  public MainFrame() {
    // tabs must exist before updateTitle, which reads the selected tab; nothing is selected yet,
    // so the prefix is empty.
    tabs = new TabsPanel(this);

    ContentPane contentPane = getContentPanel();
    contentPane.setCenter(tabs);

    helpBar = new HelpBar();
    contentPane.setSouth(helpBar.getPanel());

    updateTitle();

    // Comes after helpBar is set because addTab selects the new tab, and select calls getHelpBar,
    // which throws while the field is null.
    welcomePage = new WelcomePanel();
    tabs.addTab("Welcome", null, new WelcomeHost(welcomePage));

    ContextRegistry.addContext(rootPane, new SupplierBinding(ContextKey.MAIN_FRAME, this));
  }

  @Override
  public JComponent getToolbar() {
    return tabs.getSelected();
  }

  public final HelpBar getHelpBar() {
    HelpBar result = helpBar;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  /**
   * For a snapshot tab such as /data/app.snapshot the prefix is "app.snapshot [/data] - ", with
   * the parent made canonical. A session tab gives its session name plus " - ", and other tabs
   * give no prefix.
   */
  public final void updateTitle() {
    StringBuilder titlePrefixSb = ThreadLocalBuffers.getStringBuilder();
    JComponent selected = tabs.getSelected();
    if (selected instanceof TabbedPane) {
      TabbedPane tabbedPane = (TabbedPane) selected;
      File file = tabbedPane.clearFocusTarget().requireSnapshotFile();
      titlePrefixSb.append(file.getName());
      titlePrefixSb.append(" [");
      titlePrefixSb.append(FileUtils2.canonicalPath(file.getParentFile()));
      titlePrefixSb.append("] - ");
    } else if (selected instanceof ProfilerPanel) {
      ProfilerPanel tabbedPane = (ProfilerPanel) selected;
      titlePrefixSb.append(tabbedPane.getController().getSessionName());
      titlePrefixSb.append(" - ");
    }
    setTitlePrefix(titlePrefixSb);

    // [SRC] and [INTERNAL] mark source builds and internal configurations.
    StringBuilder titleSuffixSb = ThreadLocalBuffers.getStringBuilder();
    if (Version.isSourceBuild()) {
      titleSuffixSb.append("[SRC]");
    }
    if (ConfigProperties.isInternal()) {
      StringUtils.appendWithSeparator(titleSuffixSb, "[INTERNAL]", " - ");
    }
    setTitleSuffix(titleSuffixSb);
  }

  public TabsPanel getTabs() {
    EdtCheck.check();
    TabsPanel result = tabs;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public TabbedPane getSnapshotView() {
    EdtCheck.check();
    JComponent component = tabs.getSelected();
    return component instanceof TabbedPane ? (TabbedPane) component : null;
  }

  public TabbedPane findSnapshotView(SnapshotDatabase accessorProvider) {
    if (accessorProvider == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    EdtCheck.check();

    // Scanning from the end means that among several matching tabs the most recently added one is
    // selected and returned; null when none matches.
    for (int i = tabs.getTabCount() - 1; i >= 0; i--) {
      JComponent tab = tabs.getTab(i);
      if (tab instanceof TabbedPane) {
        TabbedPane snapshotPanel = (TabbedPane) tab;
        if (snapshotPanel.clearFocusTarget().equals(accessorProvider)) {
          tabs.select(snapshotPanel);
          return snapshotPanel;
        }
      }
    }
    return null;
  }

  public ProfilerPanel getSessionView() {
    JComponent component = tabs.getSelected();
    return component instanceof ProfilerPanel ? (ProfilerPanel) component : null;
  }

  /**
   * True only when the first tab, which the constructor fills with the welcome page, is selected;
   * -1 for no selection gives false.
   */
  public boolean isTabsEmpty() {
    return tabs.getSelectedIndex() == 0;
  }
}
