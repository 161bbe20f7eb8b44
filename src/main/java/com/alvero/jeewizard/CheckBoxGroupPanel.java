/*
 * Stacks labelled check boxes in one column and keeps a map from each caller-chosen value to its
 * box, so callers query and toggle options by value instead of by component. addOption appends a
 * row and registers the value, and the lookup methods then find the box through that map.
 * Listeners added with addListener reach only the boxes present at the time of the call, so
 * options have to be added first.
 */
package com.alvero.jeewizard;

import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtil;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

class CheckBoxGroupPanel<T> extends JPanel {
    /**
     * Keyed by option value; adding the same value twice re-points the key to the newer box while
     * the older box stays on screen.
     */
    private final HashMap<T, JCheckBox> boxes = new HashMap<T, JCheckBox>();
    /**
     * Grid row for the next option; also tells addOption whether a top gap is needed.
     */
    private int rowCount = 0;

    public CheckBoxGroupPanel() {
        super(new GridBagLayout());
    }

    public void addOption(String title, T value, String... duration) {
        if (duration == null)
            throw new IllegalArgumentException("Parameter 3 must not be null");
        FormBuilder builder = new FormBuilder(1);
        JCheckBox checkBox = SwingUtil.checkBox(title);
        builder.addHorizontal(checkBox);
        SwingUtil.addToggleLabels(builder, checkBox, duration);
        // The first row sits flush at the top; every later row gets a gap of Spacing.toPixels(1.0)
        // above it.
        int gap = rowCount == 0 ? 0 : Spacing.toPixels(1.0);
        // Column 0 with weightx 1 and weighty 0, anchored west without fill, so rows keep their
        // natural width and stack downward.
        add(builder.createPanel(), new LayoutConstraints(0, rowCount++, 1, 1, 1, 0, Anchor.WEST, Fill.NONE, new Insets(gap, 0, 0, 0)));
        boxes.put(value, checkBox);
    }

    public void addListener(ActionListener value) {
        if (value == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        for (JCheckBox checkBox : boxes.values()) {
            checkBox.addActionListener(value);
        }
    }

    public boolean isOptionSelected(T value) {
        if (value == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        JCheckBox checkBox = boxes.get(value);
        // An unknown value reads as unselected rather than failing.
        return checkBox != null && checkBox.isSelected();
    }

    public void setOptionSelected(T value, boolean selected) {
        if (value == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        JCheckBox checkBox = boxes.get(value);
        // Unknown values are ignored silently; setOptionEnabled behaves the same way.
        if (checkBox != null) {
            checkBox.setSelected(selected);
        }
    }

    public void setOptionEnabled(T value, boolean enabled) {
        if (value == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        JCheckBox checkBox = boxes.get(value);
        if (checkBox != null) {
            checkBox.setEnabled(enabled);
        }
    }
}
