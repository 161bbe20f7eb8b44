/*
 * Two check boxes choose which signs of a numeric difference are shown: accepts() applies them as
 * a filter, and addListener lets callers re-filter when either box is toggled. Both boxes start
 * checked, so every value passes at first.
 */
package com.alvero.ui;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class DifferenceOptionsPanel extends JPanel {
    private final JCheckBox positiveCheck = SwingUtil.checkBox("Show _positive difference");
    private final JCheckBox negativeCheck;

    public DifferenceOptionsPanel() {
        super(new GridBagLayout());

        add(positiveCheck, new LayoutConstraints(0, 0, 1, 1, 0.0, 0.0, Anchor.NORTH, Fill.HORIZONTAL));

        negativeCheck = SwingUtil.checkBox("Show n_egative difference");
        add(negativeCheck,
                new LayoutConstraints(1, 0, 1, 1, 0.0, 0.0, Anchor.NORTH, Fill.HORIZONTAL, new Insets(0, 10, 0, 0)));

        // This empty label has all the horizontal weight (1.0), so it takes the spare width and
        // keeps the two check boxes at the left.
        add(new JLabel(),
                new LayoutConstraints(2, 0, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, Fill.NONE));

        negativeCheck.setSelected(true);
        positiveCheck.setSelected(true);
    }

    public void addListener(ActionListener listener) {
        negativeCheck.addActionListener(listener);
        positiveCheck.addActionListener(listener);
    }

    /**
     * Zero always passes because neither check applies to it; e.g. with the negative box
     * unchecked, -5 is rejected while 0 and 3 pass.
     */
    public boolean accepts(long diff) {
        if (!negativeCheck.isSelected() && diff < 0) {
            return false;
        }
        if (!positiveCheck.isSelected() && diff > 0) {
            return false;
        }
        return true;
    }
}
