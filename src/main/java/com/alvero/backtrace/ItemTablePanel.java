/*
 * Hosts the inspection view's upper table: a tree table over an ItemTreeModel, placed in a scroll
 * pane that fills a grid-bag panel. A popup menu offers two view actions, which open the selected
 * item in the events table or the timeline, followed by a separator and a copy action. As a tab
 * content source, the panel is its own component and exposes the table as its context.
 */
package com.alvero.backtrace;

import com.alvero.actions.CopyTableAction;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.PopupMenus;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionUtils;
import com.alvero.n.actions.SeparatorAction;
import com.alvero.export.ExportName;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.views.TabContentSource;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

final class ItemTablePanel extends JPanel implements TabContentSource<TreeNode> {

    final InspectionView source;
    final TableScrollPane scrollPane;
    final TreeTable<TreeNode> table;

    public ItemTablePanel(InspectionView source) {
        super(new GridBagLayout());
        this.source = source;
        // The model reads its rows and column groups from source. The source's hint and title
        // configure the table, and the title also serves as the export name.
        this.table = new TreeTable<TreeNode>(new ItemTreeModel(source), null, source.hint, new ExportName(source.title));
        // Top-level rows are shown without root expander handles.
        table.setShowRootHandles(false);
        this.scrollPane = new TableScrollPane(table);
        // One cell at 0,0 with weight 1.0 in both directions and fill BOTH, so the scroll pane
        // takes all of the panel's space.
        add(
            scrollPane,
            new LayoutConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH)
        );
        ActionGroup menu = new ActionGroup<>();
        menu.addAction(new SeparatorAction("View in"));
        // Each ViewAction gets this panel so it can read the table's selection when enabled or
        // performed.
        menu.addAction(new ViewAction(this, "View in Table", (e, p) -> p.showEventsByTable(e, true)));
        menu.addAction(new ViewAction(this, "View in Timeline", (e, p) -> p.showTimelineEvent(e)));
        menu.addAction(ActionGroup.SEPARATOR);
        menu.addAction(ActionUtils.createAction(CopyTableAction.class));
        // Attaches the menu to the table, so it opens over table rows.
        PopupMenus.setPopupMenu(table, menu);
    }

    @Override
    public JComponent createComponent() {
        JComponent result = this;
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

    @Override
    public TreeTable<TreeNode> getContext() {
        TreeTable<TreeNode> result = table;
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }

}
