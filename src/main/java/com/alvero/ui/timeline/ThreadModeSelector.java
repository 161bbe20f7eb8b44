/*
 * Strip for a call tree panel with a clear-range button, a caption, and a combo that chooses CPU
 * usage estimation for the selected thread or for all shown threads. It is tagged for usage
 * statistics and builds its content once in the constructor. The combo starts on the second entry,
 * and every item change calls CallTreePanel.refresh for the owner.
 */
package com.alvero.ui.timeline;

import com.alvero.report.UsageStatistics;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtils;
import com.alvero.n.actions.ToolbarButton;
import com.alvero.n.calltree2.RangeInfoPanel;
import com.alvero.deadlock.ClearRangeAction;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class ThreadModeSelector
    extends RangeInfoPanel
{
    public ThreadModeSelector(CallTreePanel owner)
    {
        super();

        // owner must be set before buildContent, which reads owner.model.selection.
        this.owner = owner;

        UsageStatistics.tagByOwnClass(this);

        final JComponent panel = this.buildContent();

        this.setContent(panel);
    }

    final JComboBox<String> modeBox =
        SwingUtils.createComboBox(new String[]{"Selected Thread", "Shown Threads"});
    final CallTreePanel owner;

    private JComponent buildContent()
    {
        final FormBuilder builder = new FormBuilder(Integer.MAX_VALUE);

        {
            final ClearRangeAction action = new ClearRangeAction(owner.model.selection);
            // Half a spacing unit separates the clear-range button from the caption.
            builder.addFixed(new ToolbarButton(action))
                .insets.right = Spacing.toPixels(0.5);
        }

        builder.addFixed(new JLabel("CPU usage estimation for"));

        modeBox.setSelectedIndex(1);

        SwingUtils.onItemChanged(modeBox, () -> CallTreePanel.refresh(owner));
        builder.addFixed(modeBox).setInsets(0, Spacing.toPixels(0.5),
            0, Spacing.toPixels(2.0));

        final JPanel panel = builder.createTransparentPanel();
        if (panel == null) {
            throw new IllegalStateException("Method must not return null");
        }

        return panel;
    }
}
