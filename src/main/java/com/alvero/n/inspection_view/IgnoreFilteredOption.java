/*
 * A checkbox option that decides whether an inspection skips objects of filtered classes, with an
 * "Edit filters..." link beside it. The checked state is persisted in a boolean preference scoped
 * to the inspection. Before a run, InspectionPanel.validateOptions copies isChecked into its
 * ignoreFiltered flag, which the inspection thread passes to countResults.
 */
package com.alvero.n.inspection_view;

import com.alvero.actions.FiltersAction;
import com.alvero.settings.BooleanPreference;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.Hyperlink;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.SwingUtil;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class IgnoreFilteredOption implements OptionControl {
    private final JPanel panel;
    private final JCheckBox checkBox;
    final InspectionPanel inspection;

    // Operations

    public IgnoreFilteredOption(InspectionPanel newInspection) {
        // Uses the preference key "ignore-filtered-classes" and is unchecked when nothing is
        // stored yet.
        this(newInspection,
            "ignore-filtered-classes",
            "Ignor_e objects of filtered classes",
            false);
    }

    public IgnoreFilteredOption(InspectionPanel newInspection, String preferenceKey, String caption,
                         boolean defaultValue) {
        this.inspection = newInspection;
        panel = new JPanel(new GridBagLayout());

        checkBox = SwingUtil.checkBox(caption);
        // The key becomes "inspections.<inspectionKey>.<preferenceKey>", so each inspection keeps
        // its own value even when the preference key is the same.
        String propertyName = "inspections." + inspection.inspectionKey + "." + preferenceKey;
        BooleanPreference property = new BooleanPreference(propertyName, defaultValue);
        property.bindCheckBox(checkBox);

        panel.add(
            checkBox,
            new LayoutConstraints(0, 0, 1, 1,
                1.0, 0.0,
                Anchor.NORTHWEST, Fill.NONE)
        );
        // The link goes in column 1 with a 5-pixel left gap. Both cells have weightx 1.0, so spare
        // width is split between the checkbox cell and the link cell.
        panel.add(Hyperlink.create("Edit filters...", FiltersAction.class),
            new LayoutConstraints(1, 0, 1, 1,
                /*weightx=*/ 1.0, 0.0,
                Anchor.CENTER, Fill.NONE,
                new Insets(0, 5, 0, 0))
        );
    }

    // Interface: OptionControl

    @Override
    public JComponent getComponent() {
        return panel;
    }

    /**
     * Read only at validation time, so toggling the box during a run does not affect that run.
     */
    public boolean isChecked() {
        return checkBox.isSelected();
    }
}
