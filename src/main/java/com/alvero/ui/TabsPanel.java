/*
 * Tab strip for the main window, with a vertical bar of SectionPanel buttons on the west and a
 * content panel in the center that shows the selected tab. tabButtons and tabComponents are
 * parallel lists where entry i of each is the same tab, and add and remove change both at the same
 * index. select swaps visibility, restores the focus last seen inside the tab, then refreshes the
 * frame's title, help bar and button highlights. A global permanentFocusOwner listener, registered
 * only while the panel is displayable, feeds that focus memory.
 */
package com.alvero.ui;

import com.alvero.actions.AllObjectsAction;
import com.alvero.actions.CloseSessionAction;
import com.alvero.actions.CloseSnapshotAction;
import com.alvero.actions.CpuView;
import com.alvero.actions.EventsView;
import com.alvero.actions.ExceptionsView;
import com.alvero.actions.InspectionsAction;
import com.alvero.actions.GarbageObjectsAction;
import com.alvero.actions.MonitorUsageTab;
import com.alvero.actions.PerformanceChartsTab;
import com.alvero.actions.SummaryTab;
import com.alvero.actions.ThreadsTab;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionUtils;
import com.alvero.n.binding.ViewContext;
import com.alvero.report.UsageStatistics;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.SnapshotHeader;
import com.alvero.snapshot.SnapshotManager;
import com.alvero.util.Asserts;
import com.alvero.util.FileUtils2;
import com.alvero.util.UnexpectedValueException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import com.alvero.ui.laf.ColoredBorder;
import com.alvero.ui.laf.LafTheme;

public final class TabsPanel extends JPanel {
  final JPanel tabBar;
  private final JPanel contentPanel;

  final ArrayList<SectionPanel> tabButtons;
  private final ArrayList<JComponent> tabComponents;

  private final MainFrame frame;
  /**
   * Null until the first addTab; getSelectedIndex expects it to be one of tabComponents.
   */
  private JComponent selected;

  /**
   * Weak on both sides so closed tabs and their removed children can be collected; removeTab also
   * drops the entry directly.
   */
  private final WeakHashMap<Component, WeakReference<Component>> focusMemory;
  private final PropertyChangeListener focusListener;

  public TabsPanel(MainFrame frame) {
    super(new BorderLayout());
    if (frame == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.frame = frame;
    tabBar = new JPanel(new StackLayout(this));

    // Half a line height of padding on each side, for example 8 pixels for a 16-pixel line.
    int inset = Fonts.getTextMetrics().lineHeight / 2;
    tabBar.setBorder(new CompoundBorder(new ColoredBorder(LafTheme.BORDER_COLOR, 0, 0, 0, 1), new EmptyBorder(inset, inset, inset, inset)));
    add(tabBar, BorderLayout.WEST);

    contentPanel = new TabContentPanel(this);
    add(contentPanel, BorderLayout.CENTER);

    tabButtons = new ArrayList<>();
    tabComponents = new ArrayList<>();

    SnapshotManager snapshotManager = SnapshotManager.getInstance();
    // Precondition: the panel is built while SnapshotManager reports no open snapshot.
    if (snapshotManager.getOpenSnapshots().length != 0) {
      Asserts.fail();
    }

    snapshotManager.addListener(new TabListener(this));

    this.focusMemory = new WeakHashMap<>();
    // Stores the new permanent focus owner under the first tab containing it; a null owner leaves
    // the memory as it is.
    this.focusListener = e -> {
      Component newFocused = (Component) e.getNewValue();
      if (newFocused == null) {
        return;
      }

      for (JComponent tab : tabComponents) {
        if (SwingUtilities.isDescendingFrom(newFocused, tab)) {
          focusMemory.put(tab, new WeakReference<>(newFocused));
          break;
        }
      }
    };
  }

  @Override
  public final void addNotify() {
    super.addNotify();
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", focusListener);
  }

  @Override
  public final void removeNotify() {
    KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("permanentFocusOwner", focusListener);
    super.removeNotify();
  }

  public int getTabCount() {
    return tabComponents.size();
  }

  /**
   * An index outside the tab range fails in ArrayList.get.
   */
  public JComponent getTab(int i) {
    JComponent tabComponent = tabComponents.get(i);
    if (tabComponent == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return tabComponent;
  }

  public void addTab(String name, Icon icon, JComponent content) {
    if (name == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (content == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }

    SectionPanel tabButton =
      new SectionPanel(name, icon != null ? icon : new BlankIcon(0), createTabAction(content), createTabButtonListeners(content));
    tabButtons.add(tabButton);

    // The second constraint value is the new button count, 1 for the first tab, so each button
    // gets the next value.
    tabBar.add(tabButton, new LayoutConstraints(0, tabButtons.size(), 1, 1, 0.0, 0.0, Anchor.CENTER, Fill.NONE, new Insets(5, 2, 0, 2)));

    contentPanel.add(content);
    tabButton.addMouseListener(new TabMouseListener(this, content, tabButton));

    tabComponents.add(content);
    select(content);

    // Welcome, two snapshots and one session give total 4, sessions 1 and snapshots 2; the welcome
    // tab counts only toward the total.
    int total = getTabCount();
    int sessions = 0;
    int snapshots = 0;
    for (int i = 0; i < total; i++) {
      JComponent tab = getTab(i);
      if (tab instanceof ProfilerPanel) {
        sessions++;
      }
      if (tab instanceof TabbedPane) {
        snapshots++;
      }
    }

    UsageStatistics.recordMax("tabs", "maxTotal", getTabCount());
    UsageStatistics.recordMax("tabs", "maxSessions", sessions);
    UsageStatistics.recordMax("tabs", "maxSnapshot", snapshots);
  }

  /**
   * Returns -1 when nothing is selected, and throws UnexpectedValueException when selected is not
   * one of the tabs.
   */
  public int getSelectedIndex() {
    if (selected == null) {
      return -1;
    }

    for (int i = 0; i < tabComponents.size(); i++) {
      if (tabComponents.get(i) == selected) {
        return i;
      }
    }

    throw new UnexpectedValueException(selected);
  }

  public JComponent getSelected() {
    return selected;
  }

  /**
   * Relies on the parallel lists to mark exactly the selected tab's button.
   */
  private void updateTabButtons() {
    for (int i = 0; i < getTabCount(); i++) {
      SectionPanel tabButton = tabButtons.get(i);
      tabButton.setSelected(tabComponents.get(i) == selected);
    }
  }

  /**
   * Does nothing when the tab is not in the list.
   */
  public void resetTabButton(ProfilerPanel tab) {
    if (tab == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    for (int i = 0; i < getTabCount(); i++) {
      if (tabComponents.get(i) == tab) {
        SectionPanel tabButton = tabButtons.get(i);
        tabButton.refreshIcon();
        break;
      }
    }
  }

  public void select(JComponent component) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    try {
      // Returning here still runs the finally block, so reselecting the current tab refreshes the
      // title, help bar and buttons.
      if (selected == component) {
        return;
      }

      if (selected != null) {
        selected.setVisible(false);
      }

      selected = component;
      selected.setVisible(true);

      // Prefers the descendant remembered for this tab while it is still reachable, then the first
      // focusable component found, then the component's default focus.
      WeakReference<Component> reference = focusMemory.get(component);
      Component focused = reference != null ? reference.get() : null;

      if (focused != null) {
        SwingUtils.focusComponent(focused);
      } else {
        JComponent defaultComponent = SwingUtils.findFocusableComponent(component);
        if (defaultComponent != null) {
          SwingUtils.focusComponent(defaultComponent);
        } else {
          SwingUtil.requestDefaultFocus(component);
        }
      }
    } finally {
      // Runs after selected is updated, so updateTitle and isTabsEmpty see the new tab; the help
      // bar hides while the first tab is selected.
      frame.updateTitle();
      HelpBar helpBar = frame.getHelpBar();
      boolean showTabs = !frame.isTabsEmpty();
      helpBar.getPanel().setVisible(showTabs);

      updateTabButtons();

      revalidate();
      repaint();
    }
  }

  /**
   * @return index of the tab
   * @throws UnexpectedValueException if tab component is unknown
   */
  private int indexOfTab(JComponent component) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    for (int i = 0; i < getTabCount(); i++) {
      if (getTab(i) == component) {
        return i;
      }
    }

    throw new UnexpectedValueException(component);
  }

  public void removeTab(JComponent component) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    focusMemory.remove(component);

    boolean needReselect = component == selected;

    int index = indexOfTab(component);

    // Removing the same index from both lists keeps them parallel; the check confirms the
    // component list held this tab at that index.
    SectionPanel tabButton = tabButtons.remove(index);
    tabBar.remove(tabButton);

    if (tabComponents.remove(index) != component) {
      Asserts.fail();
    }

    // At least one tab has to remain so the reselection below has a target.
    if (tabComponents.size() <= 0) {
      Asserts.fail();
    }

    contentPanel.remove(component);

    if (needReselect) {
      // Picks the left neighbour, or the new first tab when index 0 was removed; for example,
      // removing the selected B from [Welcome, A, B] selects A.
      select(tabComponents.get(Math.max(0, index - 1)));
    }

    validate();
    repaint();
  }

  /**
   * Builds the action passed to the tab's SectionPanel. Snapshots close through
   * CloseSnapshotAction and sessions through CloseSessionAction. Welcome tabs get no action, and
   * any other tab is just removed.
   */
  private ActionListener createTabAction(JComponent component) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (component instanceof TabbedPane) {
      final TabbedPane snapshotPanel = (TabbedPane) component;
      return event -> CloseSnapshotAction.closeSnapshot(snapshotPanel.clearFocusTarget());
    }

    if (component instanceof ProfilerPanel) {
      final ProfilerPanel sessionComponent = (ProfilerPanel) component;
      return event -> CloseSessionAction.closeSession(sessionComponent);
    }

    if (component instanceof WelcomePanel || component instanceof WelcomeHost) {
      return null;
    }

    return event -> removeTab(component);
  }

  /**
   * Snapshot tabs get QueryProvider, a separator and HeapDumpListener; sessions get
   * CollectGarbageListener; other tabs get CloseListener; the welcome page gets no group.
   */
  private ActionGroup<ViewContext> createTabButtonListeners(JComponent component) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    ActionGroup<ViewContext> menu = new ActionGroup<>();

    if (component instanceof TabbedPane) {
      SnapshotDatabase snapshotAccessorProvider = ((TabbedPane) component).clearFocusTarget();
      menu.addAction(new QueryProvider(snapshotAccessorProvider));
      menu.addAction(ActionGroup.SEPARATOR);
      menu.addAction(new HeapDumpListener(snapshotAccessorProvider));
    } else if (component instanceof ProfilerPanel) {
      ProfilerPanel sessionComponent = (ProfilerPanel) component;
      menu.addAction(new CollectGarbageListener(sessionComponent));
    } else if (component instanceof WelcomePanel || component instanceof WelcomeHost) {
      return null;
    } else {
      menu.addAction(new CloseListener(this, component));
    }

    return menu;
  }

  private static TabbedPane createSnapshotView(SnapshotDatabase snapshotDatabase) {
    SnapshotHeader header = snapshotDatabase.getSnapshotHeader();
    TabbedPane snapshot = new TabbedPane(snapshotDatabase);

    // Non-vanilla dumps add, in this order: CpuView, ThreadsTab, AllObjectsAction,
    // GarbageObjectsAction, MonitorUsageTab if monitors is non-empty, ExceptionsView if exceptions
    // is non-empty, PerformanceChartsTab, EventsView, InspectionsAction and SummaryTab. Vanilla
    // HPROF dumps add AllObjectsAction, ThreadsTab, InspectionsAction and SummaryTab.
    boolean isVanilla = snapshotDatabase.isVanillaHprof();

    if (!isVanilla) {
      ActionUtils.createAction(CpuView.class).addTo(snapshot);
      ActionUtils.createAction(ThreadsTab.class).addTo(snapshot);
    }
    ActionUtils.createAction(AllObjectsAction.class).addTo(snapshot);

    if (isVanilla) {
      ActionUtils.createAction(ThreadsTab.class).addTo(snapshot);
    }

    if (!isVanilla) {
      ActionUtils.createAction(GarbageObjectsAction.class).addTo(snapshot);
      if (!snapshotDatabase.monitors.isEmpty()) {
        ActionUtils.createAction(MonitorUsageTab.class).addTo(snapshot);
      }
      if (!snapshotDatabase.exceptions.isEmpty()) {
        ActionUtils.createAction(ExceptionsView.class).addTo(snapshot);
      }
    }

    if (!isVanilla) {
      ActionUtils.createAction(PerformanceChartsTab.class).addTo(snapshot);
      ActionUtils.createAction(EventsView.class).addTo(snapshot);
    }

    ActionUtils.createAction(InspectionsAction.class).addTo(snapshot);
    ActionUtils.createAction(SummaryTab.class).addTo(snapshot);

    // Index 2 is picked only for a non-vanilla dump with loader info or hasFlag13; in the addTo
    // order above, the third call there is AllObjectsAction.
    if (isVanilla || (!snapshotDatabase.hasLoaderInfo() && !header.hasFlag13())) {
      snapshot.setSelectedIndex(0);
    } else {
      snapshot.setSelectedIndex(2);
    }

    return snapshot;
  }

  /**
   * Names the tab after the snapshot file passed through stripExtension, takes its icon from the
   * header, and returns the view, which addTab has already selected.
   */
  JComponent openSnapshotTab(SnapshotDatabase snapshotDatabase) {
    if (snapshotDatabase == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    Icon icon = Icons.iconFor(snapshotDatabase.getSnapshotHeader());
    TabbedPane snapshotComponent = createSnapshotView(snapshotDatabase);
    addTab(FileUtils2.stripExtension(snapshotDatabase.requireSnapshotFile().getName()), icon, snapshotComponent);

    return snapshotComponent;
  }
}
