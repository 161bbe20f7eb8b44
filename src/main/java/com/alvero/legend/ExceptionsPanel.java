/*
 * Builds the exceptions view: a tree table of exception counts above a back-trace panel in a split
 * pane, with a grouping selector and a filter checkbox above them. Toggling the checkbox, a
 * FilterManager change, or refresh refreshes the table and calls updateBackTraces.
 * updateBackTraces marks the throw frames of the matching ranges and hands the marks to
 * BackTracePanel. The table model and BackTraceTable call back into getThread, getExceptionClass
 * and isHidingFiltered, so those always reflect the current selection and checkbox. The
 * FilterManager listener is registered only while the panel is part of a displayed hierarchy.
 */
package com.alvero.legend;

import com.alvero.export.ExportName;
import com.alvero.heap.model.ClassName;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.FilterListener;
import com.alvero.ui.FilterManager;
import com.alvero.ui.Icons;
import com.alvero.ui.ItemComboBox;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Orientation;
import com.alvero.ui.SplitPane;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TreeAutoExpander;
import com.alvero.util.Asserts;
import com.alvero.util.EdtCheck;
import com.alvero.views.TabContentSource;

import java.awt.EventQueue;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class ExceptionsPanel extends JPanel implements TabContentSource {
    static final Icon classIcon = Icons.named(Icons.CLASS, "Exception class");
    static final Icon threadIcon = Icons.named(Icons.THREAD, "Exception thread");
    static final Icon daemonThreadIcon = Icons.namedVariant(Icons.THREAD, "Exception daemon thread");
    private final TreeTable<ExceptionEntry> table;
    private final ExceptionTableBase model;
    private final BackTracePanel backTracePanel;
    private final ItemComboBox<LabeledIcon> selector;
    private final FilterListener refresher;
    /**
     * Measure columns: with more than one, the grouping selector is not added, rows get no
     * children and rows whose first-column count is zero are filtered out.
     */
    private final ThrowCountMeasure[] groups;
    private final SnapshotDatabase snapshot;
    private final JCheckBox filterCheckBox;

    public ExceptionsPanel(SnapshotDatabase pSnapshot, String tableName) {
        // Single-column form: one count measure over the snapshot's ranges, with no index mapping
        // because its map is null.
        this(pSnapshot, new ThrowCountMeasure[]{new ThrowCountMeasure(pSnapshot.getHeapInfo(), null)}, tableName);
        if (pSnapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (tableName == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
    }

    public ExceptionsPanel(SnapshotDatabase pSnapshot, ThrowCountMeasure[] pGroups, String tableName) {
        super(new GridBagLayout());
        if (pSnapshot == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (pGroups == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else if (tableName == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        } else {
            Asserts.arrayFilled(pGroups);
            EdtCheck.check();
            this.snapshot = pSnapshot;
            this.groups = pGroups;
            // The panel is passed both as the filter owner and as the source of grouping and
            // hiding state.
            this.model = new ExceptionStatisticsTable(this, pSnapshot, this, this.groups, new ItemPainter());
            this.table = new TreeTable<>(this.model, "exceptions", tableName, new ExportName("Exception statistics"));
            TreeAutoExpander.install(this.table);
            // Filters only when there are several columns: a row is removed when its count in the
            // first column is 0 under the current hiding choice.
            this.table.applyFilter(entry -> {
                if (ExceptionsPanel.this.hasMultipleGroups() && entry.getValue(ExceptionsPanel.this.groups[0], ExceptionsPanel.this.isHidingFiltered()) == 0) {
                    return false;
                }
                return true;
            });
            this.selector = SwingUtils.createComboBox(new LabeledIcon[]{new LabeledIcon("Exception class", classIcon), new LabeledIcon("Exception thread", threadIcon)});
            this.selector.setRenderer(new IconEntryPainter());
            // A grouping change swaps the parent and child levels, so the tree is refreshed and
            // the previously selected pair is looked up again.
            SwingUtils.onItemChanged(this.selector, () -> {
                ExceptionEntry selected = this.table.getSingleSelected();
                clearSelection();
                if (selected != null) {
                    // Reselect the same class/thread pair in the regrouped tree
                    ExceptionEntry target = null;
                    for (ExceptionEntry node : (ExceptionEntry[]) this.model.getRootNodes()) {
                        // A root that matches on thread comes from thread grouping; e.g. (T, C),
                        // selected while grouped by class, becomes root T and then its child C.
                        // Without a matching child the root itself is selected.
                        if (Objects.equals(node.thread, selected.thread)) {
                            target = node;
                            for (ExceptionEntry childNode : (ExceptionEntry[]) this.model.getChildren(node)) {
                                if (Objects.equals(childNode.exceptionClass, selected.exceptionClass)) {
                                    target = childNode;
                                    break;
                                }
                            }
                            break;
                        }
                        // Otherwise a root that matches on class comes from class grouping, and
                        // its child with the same thread is searched in the same way.
                        if (Objects.equals(node.exceptionClass, selected.exceptionClass)) {
                            target = node;
                            for (ExceptionEntry childNode : (ExceptionEntry[]) this.model.getChildren(node)) {
                                if (Objects.equals(childNode.thread, selected.thread)) {
                                    target = childNode;
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    if (target != null) {
                        this.table.selectValue(target);
                    }
                }
            });
            // Class grouping is the initial choice; isGroupedByClass reads this index.
            this.selector.setSelectedIndex(0);
            // The selector is shown only with a single measure column, the only case in which rows
            // have two levels.
            if (!hasMultipleGroups()) {
                add(SwingUtil.label("_Group by", this.selector), new LayoutConstraints(0, 1, 1, 1, 0.0d, 0.0d, Anchor.WEST, Fill.NONE, new Insets(5, 10, 5, 10)));
                add(this.selector, new LayoutConstraints(1, 1, 1, 1, 0.0d, 0.0d, Anchor.WEST, Fill.NONE, new Insets(5, 0, 5, 5)));
            }
            new ItemHandler(this, this.table);
            // Checked means exceptions thrown and caught inside filtered methods are shown;
            // isHidingFiltered returns the negation.
            this.filterCheckBox = SwingUtil.checkBox("Show _exceptions thrown and caught inside filtered methods");
            this.filterCheckBox.addActionListener(event -> {
                clearSelection();
                updateBackTraces();
            });
            add(this.filterCheckBox, new LayoutConstraints(4, 1, 1, 1, 0.0d, 0.0d, Anchor.WEST, Fill.NONE, new Insets(5, 5, 5, 0)));
            SplitPane splitPane = new SplitPane(Orientation.TOP_AND_BOTTOM);
            splitPane.setProportion(0.4d);
            add(splitPane, new LayoutConstraints(0, 2, 6, 1, 1.0d, 1.0d, Anchor.CENTER, Fill.BOTH));
            splitPane.setFirstComponent(new TableScrollPane(this.table));
            this.backTracePanel = new BackTracePanel(pSnapshot, this);
            splitPane.setSecondComponent(this.backTracePanel);
            this.refresher = () -> {
                clearSelection();
                updateBackTraces();
            };
        }
    }

    final boolean hasMultipleGroups() {
        return this.groups.length != 1;
    }

    public boolean isHidingFiltered() {
        // Before the checkbox exists, filtered ranges count as hidden.
        return this.filterCheckBox == null || !this.filterCheckBox.isSelected();
    }

    @Override
    public JComponent createComponent() {
        if (this != null) {
            return this;
        }
        throw new IllegalStateException("Method must not return null");
    }

    @Override
    public TreeTable getContext() {
        TreeTable<ExceptionEntry> treeTable = this.table;
        if (treeTable != null) {
            return treeTable;
        }
        throw new IllegalStateException("Method must not return null");
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // The listener is added here and removed in removeNotify, so filter changes reach the
        // panel only while it is displayed.
        FilterManager.getInstance().addListener(this.refresher);
    }

    @Override
    public void removeNotify() {
        FilterManager.getInstance().removeListener(this.refresher);
        // Also calls FilterManager.invalidate for this snapshot whenever the panel leaves the
        // hierarchy.
        FilterManager.getInstance().invalidate(this.snapshot);
        super.removeNotify();
    }

    /**
     * Null without a single selected row, which the range query treats as any thread.
     */
    public ProfileThread getThread() {
        ExceptionEntry selected = this.table.getSingleSelected();
        return selected != null ? selected.thread : null;
    }

    public ClassName getExceptionClass() {
        ExceptionEntry selected = this.table.getSingleSelected();
        return selected != null ? selected.exceptionClass : null;
    }

    final void updateBackTraces() {
        if (this.table.getSingleSelected() == null) {
            this.backTracePanel.showPlaceholder();
            return;
        }
        ProfileThread thread = getThread();
        ClassName exceptionClass = getExceptionClass();
        // A root row leaves one side null, which findRanges treats as any, so a class root
        // collects the ranges of every thread.
        ArrayList<ExceptionRange> ranges = this.snapshot.getHeapInfo().findRanges(thread, exceptionClass, isHidingFiltered());
        EventRef m = this.snapshot.getAllocationMap();
        for (ExceptionRange range : ranges) {
            // Each matching range marks its throw frame; if no range matched, the mark set stays
            // empty and BackTracePanel shows the placeholder.
            m.mark(range.throwFrame.getIndex());
        }
        this.backTracePanel.showBackTraces(m, this.groups);
    }

    private void clearSelection() {
        this.table.refreshTree();
    }

    /**
     * The ranges are reloaded right away, while the table refresh and the back-trace update are
     * deferred to the event dispatch thread.
     */
    public void refresh() {
        this.snapshot.getHeapInfo().reload();
        EventQueue.invokeLater(() -> {
            clearSelection();
            updateBackTraces();
        });
    }

    /**
     * A missing selector counts as class grouping, the same as index 0.
     */
    public boolean isGroupedByClass() {
        return this.selector == null || this.selector.getSelectedIndex() == 0;
    }
}
