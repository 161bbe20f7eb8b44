/*
 * A checkbox option for an inspection panel. Its checked state is persisted in a boolean
 * preference scoped to the owning inspection and the option name. The checkbox sits alone in a
 * grid-bag panel, which the inspection places in its options area.
 */
package com.alvero.n.inspection_view;

import com.alvero.settings.BooleanPreference;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.SwingUtil;

import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class BooleanOption implements OptionControl {
    private final JPanel panel;
    private final JCheckBox checkBox;
    final InspectionPanel inspection;

    // Operations

    public BooleanOption(InspectionPanel owner, String name, String label, boolean defaultValue) {
        this.inspection = owner;
        this.panel = new JPanel(new GridBagLayout());

        checkBox = SwingUtil.checkBox(label);
        // The key is "inspections.<inspectionKey>.<name>". It reads owner.inspectionKey, which
        // InspectionPanel assigns before calling createOptions, so options can be built from
        // inside that constructor.
        new BooleanPreference("inspections." + inspection.inspectionKey + "." + name, defaultValue).bindCheckBox(checkBox);

        // Weightx 1.0 lets the cell take spare width, while Fill.NONE keeps the checkbox at its
        // preferred size in the top-left corner.
        panel.add(checkBox,
            new LayoutConstraints(0, 0, 1, 1,
                /*weightx=*/ 1.0, 0.0,
                Anchor.NORTHWEST, Fill.NONE)
        );
    }

    // Interface: OptionControl

    @Override
    public JComponent getComponent() {
        return panel;
    }

    // Accessing

    public boolean isChecked() {
        return checkBox.isSelected();
    }
}
