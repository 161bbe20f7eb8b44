/*
 * Toolbar strip above the stack traces. It holds a button that clears the graph selection, a combo
 * box that chooses between the selected thread and all shown threads, an Apply filters checkbox,
 * and a summary label that the stacks view fills with thread counts. Changing the combo box or the
 * checkbox calls the owner's refresh, which rebuilds the stack view even for the same point.
 */
package com.alvero.ui.timeline;

import com.alvero.settings.BooleanPreference;
import com.alvero.ui.Anchor;
import com.alvero.ui.CellKind;
import com.alvero.ui.Fill;
import com.alvero.ui.Fonts;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.n.actions.ToolbarButton;
import com.alvero.ui.laf.ColoredBorder;
import com.alvero.ui.laf.LafTheme;
import com.alvero.deadlock.ClearSelectionAction;

import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Filters for the stack panel.
 */
final class StackFilterPanel extends JPanel {
    /**
     * The stacks view reads index 0 as "selected thread only"; any other index includes every
     * shown row.
     */
    final JComboBox<String> threadSelector = SwingUtils.createComboBox(new String[]{"Selected Thread",
            "Shown Threads"});
    final JCheckBox modeBox = SwingUtil.checkBox("_Apply filters");
    final RichLabel summary = new RichLabel(CellKind.COMPONENT);
    final StacksView owner;

    public StackFilterPanel(StacksView view) {
        super(new GridBagLayout());
        this.owner = view;

        setBorder(new ColoredBorder(LafTheme.BORDER_COLOR, 0, 0, 1, 0));

        FormBuilder form = new FormBuilder(Integer.MAX_VALUE);
        form.addFixed(new ToolbarButton(new ClearSelectionAction(view.model.selection)))
                .insets.right = Spacing.toPixels(0.5);
        form.addFixed(new JLabel("Stack traces for"));
        // Index 0 is selected before the item listener is attached, so this initial selection
        // cannot reach the refresh callback.
        threadSelector.setSelectedIndex(0);
        SwingUtils.onItemChanged(threadSelector, () -> view.refresh());
        form.addFixed(threadSelector)
                .setInsets(0, Spacing.toPixels(0.5), 0, Spacing.toPixels(2.0));

        // The checkbox is bound to a boolean preference that defaults to false, and each change
        // refreshes the view.
        BooleanPreference pref = new BooleanPreference(
                "states_and_events.stack_trace.apply_filters",
                false);
        pref.bindCheckBox(modeBox, (e) -> view.refresh());

        form.addFixed(modeBox).insets.right = Spacing.toPixels(2.0);
        form.addGlue();

        summary.setFont(Fonts.getItalicFont());
        form.addFixed(summary);

        JPanel panel = form.createPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(
                Spacing.toPixels(0.5),
                Spacing.toPixels(0.5),
                Spacing.toPixels(0.5),
                Spacing.toPixels(0.5)));
        add(panel,
                new LayoutConstraints(0, 0, 1, 1, 1d, 0d, Anchor.WEST, Fill.HORIZONTAL));
    }

    /**
     * Runs after super.updateUI, so the theme background is applied last on each look-and-feel
     * change.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        setBackground(LafTheme.PALETTE_BASE);
    }
}
