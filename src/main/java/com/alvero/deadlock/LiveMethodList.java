package com.alvero.deadlock;

import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.CostType;
import com.alvero.ui.HelpHint;
import com.alvero.n.actions.ActionGroup;
import com.alvero.calltree.MethodListPanel;
import com.alvero.export.ExportName;

import javax.swing.JComponent;

/**
 * MethodListPanel for live profiling mode.
 *
 * Uses an external notice component as its header.
 */
class LiveMethodList extends MethodListPanel {
    /**
     * External header component.
     */
    final JComponent component;

    /**
     * Owning CPU panel.
     */
    final CpuPanel owner;

    /**
     * Creates live method list panel.
     *
     * @param panel        owning CPU panel
     * @param session      profiling session
     * @param kind         cost type
     * @param metrics      metric columns
     * @param initialRoot  initial root node
     * @param componentName UI identifier
     * @param name         export name
     * @param provider     action group
     * @param helpTopic    help hint
     * @param hint         text shown while there are no results
     * @param singleSelection selection mode
     * @param component    external header component
     */
    LiveMethodList(
            CpuPanel panel,
            SnapshotDatabase session,
            CostType kind,
            ProfileMetric[] metrics,
            SnapshotObject initialRoot,
            String componentName,
            ExportName name,
            ActionGroup provider,
            HelpHint helpTopic,
            String hint,
            boolean singleSelection,
            JComponent component) {
        // panel and component are not passed to the superclass; they are stored below.
        super(session, kind, metrics, initialRoot,
                componentName, name, provider,
                helpTopic, hint, singleSelection);

        // Keeps a reference to the owning panel.
        this.owner = panel;
        this.component = component;
    }

    /**
     * Returns the external component as the header.
     *
     * @return custom header component
     */
    @Override
    protected JComponent createHeaderComponent() {
        // Returns the same notice instance that CpuPanel keeps in its components list, so changes
        // made to it through that list show up in this header.
        return component;
    }
}
