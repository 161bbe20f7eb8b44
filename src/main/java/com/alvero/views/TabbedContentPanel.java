/*
 * Combines a source component and a list of views into a top-and-bottom split: the source's
 * component above, and a tab pane with one tab per view below. Each tab holds a fixed placeholder
 * panel whose content refreshSelectedTab rebuilds from the context of the source's tree table. A
 * refresh runs when the selected tab changes, when the split container's addNotify runs, and when
 * the table selection changes; the last case also empties the panel cache first. Cached panels let
 * a return to an applicable tab reuse its earlier content.
 */
package com.alvero.views;

import com.alvero.settings.BooleanPreference;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Orientation;
import com.alvero.ui.SearchablePanel;
import com.alvero.ui.SplitPane;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.TabPane;
import com.alvero.ui.components.CollapsibleHeader;
import com.alvero.n.binding.ContextFactory;
import com.alvero.n.binding.UiContext;
import com.alvero.ui.laf.ColoredBorder;
import com.alvero.ui.laf.LafTheme;
import com.alvero.treetable.TreeTable;
import com.alvero.util.Assertions;
import com.alvero.util.Asserts;
import com.alvero.util.EdtCheck;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class TabbedContentPanel<ContextType extends UiContext> {
    private final SplitPane container;
    private final TabContentSource<?> source;
    private final ArrayList<? extends AbstractView<? super ContextType>> tabs;
    /**
     * One slot per tab, indexed like tabs. Null means the tab's content must be built on the next
     * refresh.
     */
    private final JComponent[] cachedPanels;
    private final TabPane tabbedPane;

    public TabbedContentPanel(TabContentSource<?> source, List<? extends AbstractView> views) {
        if (source == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (views == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        // Checks that construction happens on the event dispatch thread.
        EdtCheck.check();
        this.source = source;
        // Null entries in views are dropped, so tab indices follow the non-null views only. At
        // least one view must remain.
        ArrayList<AbstractView<? super ContextType>> list = new ArrayList<AbstractView<? super ContextType>>(views.size());
        for (AbstractView view : views) {
            if (view != null) {
                list.add(view);
            }
        }
        if (list.size() <= 0) {
            Asserts.fail();
        }
        tabs = (list);
        cachedPanels = new JComponent[tabs.size()];
        container = new SplitContainer(this, Orientation.TOP_AND_BOTTOM);
        container.setFirstComponent(source.getTabComponent());
        tabbedPane = new TabbedPane(this);
        container.setSecondComponent(tabbedPane);
        container.setProportion(0.5);
        // Gives the tab pane the same component id as the source's tree table.
        TreeTable.setComponentId(tabbedPane, TreeTable.getComponentId(source.getContext()));

        for (AbstractView<? super ContextType> view : tabs) {
            // Placeholder panels use BorderLayout so that refreshSelectedTab can place content in
            // CENTER.
            tabbedPane.addTab(view.getName(), view.getIcon(), new JPanel(new BorderLayout()));
            tabbedPane.setToolTipTextAt(tabbedPane.getTabCount() - 1, view.getSubtitle());
        }

        tabbedPane.addChangeListener(event -> refreshSelectedTab());
        tabbedPane.setSelectedIndex(0);
        TreeTable<?> context = source.getContext();
        new ContextObserver(this, context);
    }

    public void setSplitRatio(double ratio) {
        container.setProportion(ratio);
    }

    final void clearCache() {
        Arrays.fill(cachedPanels, null);
    }

    /**
     * Looks up the current UI context for the source table and shows matching content in the
     * selected tab. An applicable view reuses its cached panel; if none is cached, it gets a new
     * LazyTabContent wrapped with its header. A view that does not apply always gets a fresh panel
     * showing its empty message, and that panel also replaces any cached content.
     */
    final void refreshSelectedTab() {
        UiContext context = ContextFactory.current().getContext(source.getContext());
        int selectedIndex = tabbedPane.getSelectedIndex();
        if (selectedIndex == -1) {
            Asserts.fail();
        }
        AbstractView<? super ContextType> view = tabs.get(selectedIndex);
        if (view.isApplicable((ContextType) context)) {
            if (cachedPanels[selectedIndex] == null) {
                cachedPanels[selectedIndex] = wrapWithHeader(view, new LazyTabContent(view, context));
            } else {
                Assertions.mark();
            }
        } else {
            SearchablePanel panel = new SearchablePanel();
            panel.setText(view.getEmptyMessage());
            cachedPanels[selectedIndex] = wrapWithHeader(view, SwingUtil.wrapCenter(panel));
        }
        // The placeholder is emptied and refilled every time, even when the cached panel is
        // reused.
        JPanel c = ((JPanel) tabbedPane.getComponentAt(selectedIndex));
        c.removeAll();
        c.add(cachedPanels[selectedIndex], BorderLayout.CENTER);
        c.revalidate();
        c.repaint();
    }

    /**
     * Puts an optional collapsible description header above the panel. A boolean preference keeps
     * the header shown or hidden, and its name is built from the view class with dots and dollar
     * signs turned into hyphens: a class "a.b.View$Inner" gives
     * "collapsable-panel.a-b-View-Inner". Once the header is collapsed the preference is false,
     * and later wrappers for that view class leave the header out.
     */
    private static JPanel wrapWithHeader(AbstractView view, JComponent panel) {
        if (view == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (panel == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        JPanel wrapper = new JPanel(new GridBagLayout());
        String description = view.getDescription();
        if (description != null) {
            String propName = ("collapsable-panel." + view.getClass().getName().replace('.', '-').replace('$', '-'));
            final BooleanPreference pref = new BooleanPreference(propName, true);
            if (pref.getValue()) {
                JLabel label = SwingUtil.label(description);
                final CollapsibleHeader header = new CollapsibleHeader();
                header.setLabel(label);
                header.setOnCollapse(() -> {
                    header.setVisible(false);
                    pref.setValue(false);
                });
                wrapper.add(header, new LayoutConstraints(0, 0, 1, 1, 1, 0, Anchor.CENTER, Fill.BOTH));
                header.setBorder(new ColoredBorder(LafTheme.BORDER_COLOR, 0, 0, 1, 0));
            } else {
                Assertions.mark();
            }
        }
        // The content sits in row 1 and takes all extra space; row 0 holds the header when there
        // is one.
        wrapper.add(panel, new LayoutConstraints(0, 1, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH));
        return wrapper;
    }

    public JComponent getComponent() {
        SplitPane br = container;
        if (br == null) throw new IllegalStateException("Method must not return null");
        return br;
    }
}
