/*
 * Builds the row of Run All, Run Selected and Cancel buttons and ties them to the owning
 * InspectionsPanel. Both run buttons share one routine that validates the options of every chosen
 * inspection and then hands the batch to a new InspectionRunThread. Cancel, and removal of the
 * toolbar from the component hierarchy, clear the owner's running flag, which that thread checks
 * between inspections. updateButtons sets each button's enabled state from that flag and from the
 * current selection.
 */
package com.alvero.n.inspection_view;

import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.Icons;
import com.alvero.ui.IconCache;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.SwingUtil;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class InspectionToolbar extends JPanel {
    public final JButton runAllButton = SwingUtil.button("Run _All");
    public final JButton runSelectedButton;
    public final JButton cancelButton;
    final InspectionsPanel owner;

    public InspectionToolbar(InspectionsPanel owner) {
        super(new GridBagLayout());

        this.owner = owner;

        runAllButton.setIcon(IconCache.loadIcon("/start-all.png"));
        runAllButton.setFocusable(false);
        add(runAllButton,
            new LayoutConstraints(0, 0, 1, 1, 0.0d, 0.0d, Anchor.CENTER, Fill.BOTH, new Insets(0, 0, 0, 10)));

        // Options are validated on the calling thread before the background thread starts, so
        // every inspection in the batch is checked before any of them runs.
        Consumer<InspectionPanel[]> runInspections = p -> {
            for (InspectionPanel inspection : p) {
                inspection.validateOptions();
            }
            new InspectionRunThread(this, "YJP-InspectionBunch", p).start();
        };
        // owner.inspections is read only at click time, so it is safe for the owner to build this
        // toolbar before it assigns that field.
        runAllButton.addActionListener(e -> runInspections.accept(owner.inspections));

        runSelectedButton = SwingUtil.button("_Run Selected");
        runSelectedButton.setIcon(Icons.startIcon);
        runSelectedButton.setFocusable(false);
        add(runSelectedButton,
            new LayoutConstraints(1, 0, 1, 1, 0.0d, 0.0d, Anchor.CENTER, Fill.BOTH, new Insets(0, 0, 0, 10)));
        runSelectedButton.addActionListener(e -> runInspections.accept(owner.getSelectedInspections()));

        cancelButton = SwingUtil.button("Cancel");
        cancelButton.setIcon(IconCache.loadIcon("/discard20.png"));
        cancelButton.setFocusable(false);
        add(cancelButton,
            new LayoutConstraints(2, 0, 1, 1, 0.0d, 0.0d, Anchor.CENTER, Fill.BOTH, new Insets(0, 0, 0, 10)));
        cancelButton.addActionListener(e -> owner.setRunning(false));

        // An empty label with horizontal weight 1.0 in column 3 takes the spare width, so the
        // three zero-weight buttons stay packed at the left.
        add(new JLabel(), new LayoutConstraints(3, 0, 1, 1, 1.0d, 0.0d, Anchor.CENTER, Fill.BOTH));
    }

    public void updateButtons() {
        if (owner.isRunning()) {
            runSelectedButton.setEnabled(false);
            runAllButton.setEnabled(false);
            cancelButton.setEnabled(true);
        } else {
            // A selected group counts all its inspections, so Run Selected is disabled only for an
            // empty selection or a group with no inspections.
            boolean mayRun = owner.getSelectedInspections().length > 0;
            runSelectedButton.setEnabled(mayRun);
            runAllButton.setEnabled(true);
            cancelButton.setEnabled(false);
        }
    }

    @Override
    public void removeNotify() {
        // Leaving the hierarchy cancels any running batch before the superclass releases the
        // component.
        owner.setRunning(false);
        super.removeNotify();
    }
}
