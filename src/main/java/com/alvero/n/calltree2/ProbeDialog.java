/*
 * Dialog for changing probe modes. It shows the probes in a multi-select tree table next to a
 * toolbar of On, Off and Auto actions, and works on its own copy of the modes passed in. After the
 * dialog is confirmed, callers read the edited modes back with getModes and compare them with the
 * originals.
 */
package com.alvero.n.calltree2;

import com.alvero.api.ProbeActivityMode;
import com.alvero.ui.ActionDialog;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.HelpTopic;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.LayoutConstraints;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionToolBar;
import com.alvero.export.ExportName;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import org.jetbrains.annotations.NotNull;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JPanel;

final class ProbeDialog extends ActionDialog {
    final TreeTable<ProbeRow> table;
    final ProbeModes modes;

    static final ProbeRow[] EMPTY_PROBES = {};

    public ProbeDialog(ProbeModes modes) {
        if (modes == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // Copying leaves the caller's modes untouched, so the caller can diff the old modes
        // against the edited ones.
        this.modes = new ProbeModes(modes);

        table = new ProbeTable(this, new ProbeTableModel(this),
            null, "", ExportName.EMPTY);
        table.setShowRootHandles(false);

        JPanel panel = new JPanel(new GridBagLayout());
        add(panel, BorderLayout.CENTER);

        // Table and toolbar share row 2. The table takes all extra space, while the toolbar keeps
        // its size and sits at the top.
        panel.add(new TableScrollPane(table),
            new LayoutConstraints(0, 2, 1, 1,
                1, 1, Anchor.CENTER, Fill.BOTH, new Insets(0, 0, 0, 10)));

        panel.add(new ActionToolBar(new ActionGroup<>(Arrays.asList(
            new SetModeAction(ProbeDialog.this, "On", ProbeActivityMode.ON),
            new SetModeAction(ProbeDialog.this, "Off", ProbeActivityMode.OFF),
            new SetModeAction(ProbeDialog.this, "Auto", ProbeActivityMode.AUTO)
        )), 1), new LayoutConstraints(1, 2, 1, 1,
            0, 1, Anchor.NORTH, Fill.NONE));
    }

    @NotNull
    public ProbeModes getModes() {
        return modes;
    }

    @Override
    protected HelpTopic getHelpTopic() {
        return HelpTopics.registerProbes;
    }

    /**
     * Returns the selected values that are ProbeRow instances and skips any other value type. An
     * empty selection gives an empty list.
     */
    final ArrayList<ProbeRow> getProbeItems() {
        final ArrayList<ProbeRow> result = new ArrayList<>();
        for (Object value : table.getSelectedValues()) {
            if (value instanceof ProbeRow) {
                result.add((ProbeRow) value);
            }
        }
        return result;
    }
}
