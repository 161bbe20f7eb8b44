/*
 * Shows Gradle events in a sortable tree table inside a tab. The panel keeps the Build, the view
 * mode, a start-time value and a selection helper. The table model reads all of these from the
 * panel while it is being constructed. The table uses the model's Name column as its tree column,
 * gets auto-expansion, and fills the panel through a scroll pane.
 */
package com.alvero.youmonitor.gradle;

import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.TreeAutoExpander;
import com.alvero.export.ExportName;
import com.alvero.views.TabContentSource;
import com.alvero.youmonitor.dashboard.EventTimeProvider;
import com.alvero.youmonitor.dashboard.ProfileNode;
import com.alvero.youmonitor.log.Build;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class GradleEventPanel extends JPanel implements TabContentSource<ProfileNode> {
    final TreeTable<ProfileNode> table;
    /**
     * Field initializers run right after super(), so this helper exists before the model below
     * reads it.
     */
    final EventTimeProvider<ProfileNode> selection = new GradlePanelSelection(this);
    final long startTime;
    final Build profile;
    final GradleViewMode viewMode;

    public GradleEventPanel(Build profile, GradleViewMode viewMode) {
        super(new GridBagLayout());

        if (profile == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (viewMode == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        this.profile = profile;
        this.viewMode = viewMode;
        // Must be set before the model is created, because the Duration column captures it.
        startTime = profile.getStatus().getGradleTrend().getDuration();

        // The model reads profile, viewMode, startTime and selection from this panel. Moving this
        // line above their assignments would hand it unset fields.
        GradleEventTableModel model = new GradleEventTableModel(this);
        table = new TreeTable<>(model, null, "Nothing to show", new ExportName("Event log"));
        // The tree expand controls appear in the Name column, whose index the model computes.
        table.setTreeColumn(model.nameColumn);
        TreeAutoExpander.install(table);

        add(new TableScrollPane(table), new LayoutConstraints(0, 3, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
    }

    @Override
    public JComponent createComponent() {
        if (this == null) throw new IllegalStateException("Method must not return null");
        return this;
    }

    @Override
    public TreeTable<ProfileNode> getContext() {
        TreeTable<ProfileNode> result = table;
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }
}
