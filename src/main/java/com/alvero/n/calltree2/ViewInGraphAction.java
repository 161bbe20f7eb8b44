/*
 * Popup action group named View in Graph. Each time its state is refreshed, it rebuilds one
 * ViewInGraphItem for each chart-bearing tab of the current view. Subclasses supply the event to
 * locate through resolveGraphEvents; when there is none, the group is disabled and left empty.
 * Tabs come from the tree's tab pane or, when there is no tree, from the context's required tabbed
 * pane.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.ItemRef;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.ProfilerPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TabPane;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.counters.ui.PerformanceChartsPanel;
import com.alvero.chart.series.CurveChart;
import com.alvero.n.sidebar.SelectorPanel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;

import javax.swing.JComponent;

public abstract class ViewInGraphAction extends ActionGroup {
    final SnapshotDatabase session;

    public ViewInGraphAction(SnapshotDatabase session) {
        if (session == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.session = session;

        setNameAndMnemonic("View in Graph");
        setPopup(true);
    }

    /**
     * @return null if there is no graph events assigned to the current tree
     */
    @Nullable
    protected abstract ItemRef resolveGraphEvents(@Nullable UiContext context);

    public final void refreshState(@NotNull ViewContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Old items are dropped first so the menu never keeps items from an earlier context, even
        // when it ends up disabled.
        clear();

        final ItemRef event = resolveGraphEvents(context);
        if (event == null) {
            setEnabled(false);
            return;
        }
        setEnabled(true);

        final ArrayList<TabEntry> tabs = collectTabs(context);
        for (TabEntry entry : tabs) {
            addAction(new ViewInGraphItem(this, entry, event));
        }
    }

    /**
     * Walks each tab's component tree. The callback returns false after recording the first chart
     * source and true to keep looking. Checks run in this order: a CurveChart, then a
     * SelectorPanel that has a default, then a PerformanceChartsPanel.
     */
    private static ArrayList<TabEntry> collectTabs(@NotNull ViewContext context) {
        final ProfilerPanel tree = context.getTree();

        final TabPane tabPane;
        if (tree != null) {
            tabPane = tree.getTabs();
        } else {
            tabPane = context.getRequiredTabbedPane();
        }

        final ArrayList<TabEntry> result = new ArrayList<>();

        for (int i = 0; i < tabPane.getTabCount(); i++) {
            // Copied into an effectively final local so the lambda can capture the index.
            final int tabIndex = i;
            SwingUtils.allMatch(tabPane.getComponentAt(tabIndex), JComponent.class, component -> {
                final String tabTitle = tabPane.getTitleAt(tabIndex);

                if (component instanceof CurveChart<?>) {
                    result.add(new ComponentTabEntry(tabIndex, tabTitle, tabPane, component));
                    return false;
                }

                if (component instanceof SelectorPanel) {
                    final SelectorPanel view = (SelectorPanel) component;

                    // A selector without a default is not taken; the walk goes on unless the same
                    // component is also a charts panel.
                    if (view.hasDefault()) {
                        result.add(new ViewTabEntry(tabIndex, tabTitle, tabPane, view));
                        return false;
                    }
                }

                if (component instanceof PerformanceChartsPanel) {
                    result.add(new ListTabEntry(tabIndex, tabTitle, tabPane, component));
                    return false;
                }

                return true;
            });
        }
        return result;
    }

    /**
     * Rebuilds the items on every enable check, which keeps them in step with the current context.
     * The cast assumes a ViewContext.
     */
    @Override
    public void updateEnabled(@NotNull UiContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        refreshState((ViewContext) context);
    }
}
