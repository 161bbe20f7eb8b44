/*
 * Form row with two text fields for choosing a window of array elements: a start index and a
 * count. The fields start from the given window. applyRange checks them against the array length
 * before replacing the window that getRange returns. Listeners added through addRangeListener fire
 * when Enter is pressed in either field.
 */
package com.alvero.n.allocations;

import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class ElementRangePanel extends JPanel {
    private final JTextField startField;
    private final JTextField countField;
    /**
     * Exclusive upper bound for the start index.
     */
    private final long arrayLength;
    private ElementWindow range;

    public ElementRangePanel(long length, ElementWindow initial) {
        super(new GridBagLayout());
        if (initial == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        this.arrayLength = length;
        this.range = initial;
        this.startField = SwingUtils.createTextField(7);
        add(SwingUtil.labelFor("Show elements starting _from index: ", startField), new LayoutConstraints(0, 1, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(0, 5, 0, 0)));
        startField.setText(Long.toString(range.startIndex));
        add(startField, new LayoutConstraints(1, 1, 1, 1, 1, 0, Anchor.WEST, Fill.HORIZONTAL));
        this.countField = SwingUtils.createTextField(5);
        add(SwingUtil.labelFor("Show u_p to ", countField), new LayoutConstraints(2, 1, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(0, 10, 0, 0)));
        countField.setText(Integer.toString(range.count));
        add(countField, new LayoutConstraints(3, 1, 1, 1, 1, 0, Anchor.WEST, Fill.HORIZONTAL));
        add(new JLabel("filled elements"), new LayoutConstraints(4, 1, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(0, 5, 0, 0)));
    }

    /**
     * Parses both fields and stores a new window only when both pass; on failure the old window
     * stays. Any exception while parsing or checking a field becomes a CleanupException,
     * NumberFormatException included. Its message gives the valid values, and its callback moves
     * focus back to the offending field. For a length of 10 the start message reads "Begin index
     * should be in range [0..9]".
     */
    public void applyRange() {
        long start;
        try {
            start = Long.parseLong(startField.getText());
            if (start < 0) {
                Asserts.fail();
            }
            if (start >= arrayLength) {
                Asserts.fail();
            }
        } catch (Throwable e) {
            throw new CleanupException("Begin index should be in range [0.." + (arrayLength - 1) + "]", null, startField::requestFocus);
        }
        int count;
        try {
            // The count has no upper limit here; any value of 1 or more is accepted.
            count = Integer.parseInt(countField.getText());
            if (count <= 0) {
                Asserts.fail();
            }
        } catch (Throwable e) {
            throw new CleanupException("Elements to show should be a number greater than 0", null, countField::requestFocus);
        }
        range = (new ElementWindow(start, count));
    }

    public void addRangeListener(ActionListener listener) {
        startField.addActionListener(listener);
        countField.addActionListener(listener);
    }

    public ElementWindow getRange() {
        return range;
    }

    public JComponent getStartField() {
        return startField;
    }
}
