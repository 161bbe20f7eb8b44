/*
 * Base action that shows the stack traces of the single selected row in a dialog. Subclasses map a
 * row to its EventTable and mark the row's stacks into an EventRef. With no marked stacks a
 * message panel is shown; with one, a flat stack view; with more, a back-traces call tree. An
 * "Apply filters" checkbox is bound to a preference, and toggling it rebuilds the content inside
 * the open dialog.
 */
package com.alvero.n.calltree2;

import com.alvero.actions.RecentSessionAction;
import com.alvero.snapshot.Column;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.settings.BooleanPreference;
import com.alvero.ui.ActionDialog;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.calltree.CallTreeView;
import com.alvero.calltree.Collapsible;
import com.alvero.ui.timeline.StackTraceView;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.export.ExportName;
import com.alvero.n.actions.ActionGroups;
import com.alvero.treetable.TreeTable;
import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Base action showing the stack traces of the selected row in a dialog.
 */
abstract class StackTraceAction extends RecentSessionAction {

  private final TreeTable<?> selectionModel;
  private final SnapshotDatabase data;
  /**
   * Holds the component currently placed in the dialog; the checkbox callback relies on it to
   * remove the old view before createContent replaces it.
   */
  private JComponent content;

  public StackTraceAction(@NotNull TreeTable<?> selectionModel, @NotNull SnapshotDatabase data) {
    this.selectionModel = selectionModel;
    this.data = data;
    setNameAndMnemonic("View Stack Trace");
  }

  final public void openStackTrace(@NotNull ViewContext ctx) {
    showStackTrace();
  }

  protected abstract @Nullable EventTable getEvent(Object row);

  /**
   * Adds the stacks of the given row to {@code stacks}.
   */
  protected abstract void addStacks(Object row, @Nullable Column column, EventRef stacks);

  final public void showStackTrace() {
    final Object selectedValue = selectionModel.getSingleSelected();
    // Without a single selected row, no dialog is shown.
    if (selectedValue == null) {
      return;
    }

    final JPanel view = new JPanel(new BorderLayout());
    // Defaults to true, so the first view collapses frames unless the preference was turned off.
    BooleanPreference hideUninterestingFrames = new BooleanPreference("probes.view_stack_trace.apply_filters", true);
    createContent(selectedValue, hideUninterestingFrames.getValue());
    view.add(content, BorderLayout.CENTER);
    
    FormBuilder panel = new FormBuilder(2);
    // On toggle, the old content is removed and rebuilt with the new flag; revalidate and repaint
    // are needed so the changed component tree is laid out and drawn again.
    panel.addFixed(hideUninterestingFrames.bindCheckBox(SwingUtil.checkBox("_Apply filters"), collapsed -> {
      view.remove(content);
      createContent(selectedValue, collapsed);
      view.add(content, BorderLayout.CENTER);
      view.revalidate();
      view.repaint();
    }));
    panel.addStretchCell();
    view.add(panel.createPanel(), BorderLayout.SOUTH);
    
    ActionDialog dialog = new ActionBar();
    dialog.add(view, BorderLayout.CENTER);
    dialog.prompt("Stack Trace");
  }

  private void createContent(Object row, boolean collapsed) {
    EventTable event = getEvent(row);

    // The lambda captures the flag at build time, so each toggle creates a new Collapsible along
    // with a new view.
    Collapsible collapsible = () -> collapsed;
    content = createStackView(row, event.frameColumn, collapsible);
    // Gives every stack view a preferred size of 600x400 pixels.
    content.setPreferredSize(new Dimension(600, 400));
  }

  private JComponent createStackView(Object row, @Nullable Column frameColumn, @NotNull Collapsible collapsible) {
    EventRef allocations = data.getAllocationMap();
    // The subclass marks the row's stacks, using the event's frame column, into the map obtained
    // from the snapshot.
    addStacks(row, frameColumn, allocations);
    if (allocations.isEmpty()) {
      return SwingUtils.createPanel("No stacks to show");
    }
    int padding = allocations.count();
    // When exactly one stack is marked, a flat single-stack view is shown with its tree hidden; any
    // other value gets the back-traces tree.
    if (padding == 1) {
      boolean collapsed = collapsible.shouldCollapse();
      StackTraceView view = new StackTraceView(data, collapsed);
      // With exactly one marked entry, the first array element is that single stack.
      view.addStackFrames(allocations.toArray()[0]);
      view.setTreeVisible(false);
      view.setTreeEnabled(false);
      return view.createView();
    }

    return createBackTraces(data, allocations, collapsible);
  }

  private static CallTreeView createBackTraces(@NotNull SnapshotDatabase data, @NotNull EventRef allocationMap, @NotNull Collapsible collapsible) {
    // createStackView calls this only after its own empty check, so an empty map here is an
    // assertion failure.
    if (allocationMap.isEmpty()) {
      Asserts.fail();
    }

    ArrayList<ProfileMetric> valueSources = new ArrayList<>();
    // The back-traces tree gets a single metric, built from the same marked map.
    valueSources.add(new FlagValueSource(allocationMap));

    CallTreeView view = new DerivedTableModel(data,
                                              allocationMap, valueSources.toArray(ProfileMetric.NONE),
                                              null, "probes-back-traces", new ExportName("Back traces"),
                                              ActionGroups.minimalisticPopupGroup(),
                                              null,
                                              false, collapsible);

    TreeTable<?> tree = view.tree;
    // Hides column 1 of the back-traces tree.
    tree.setColumnVisible(1, false);
    return view;
  }

  final public void updateEnabled(@NotNull ViewContext ctx) {
    // Enables the action only for a single selected row whose event exists and has a frame column.
    final Object selectedValue = selectionModel.getSingleSelected();
    if (selectedValue == null) {
      setEnabled(false);
      return;
    }

    EventTable event = getEvent(selectedValue);
    setEnabled(event != null && event.frameColumn != null);
  }

  @Override
  public void performAction(@NotNull UiContext context) {
    openStackTrace((ViewContext) context);
  }

  @Override
  public void beforeAction(@NotNull UiContext context) {
    updateEnabled((ViewContext) context);
  }
}
