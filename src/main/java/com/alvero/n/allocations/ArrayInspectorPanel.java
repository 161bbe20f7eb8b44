/*
 * Shows a window of an array object's characters in a read-only text area, with a range panel for
 * choosing the start index and count. The Update button and Enter in either range field both apply
 * the typed range and then redraw the text. Characters for the current window are read from the
 * snapshot and decoded with Utf8Decoder before display.
 */
package com.alvero.n.allocations;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.scroll.ContentScrollPane;
import com.alvero.util.Asserts;
import com.alvero.util.Utf8Decoder;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public final class ArrayInspectorPanel extends JPanel {
    private final JTextArea output;
    private final ElementRangePanel rangePanel;
    private final HeapSnapshot array;
    private final int arrayIndex;

    public ArrayInspectorPanel(HeapSnapshot array, int arrayIndex) {
        super(new GridBagLayout());
        // The object must be non-empty, and its length bounds the start indices that the range
        // panel accepts.
        final int length = array.getStringLength(arrayIndex);
        if (length <= 0) {
            Asserts.fail();
        }
        this.array = array;
        this.arrayIndex = arrayIndex;
        output = SwingUtils.createDefaultTextArea();
        output.setEditable(false);
        output.setLineWrap(true);
        // Starts with the quick-info window: index 0 and the configured count.
        rangePanel = new ElementRangePanel(length, ElementWindow.QUICK_INFO_WINDOW);
        add(rangePanel, new LayoutConstraints(0, 1, 1, 1, 1, 0, Anchor.WEST, Fill.HORIZONTAL));
        JButton updateButton = SwingUtil.button("_Update");
        // applyRange runs first so that the redraw uses the new window. If it throws on bad input,
        // updateOutput is skipped and the text stays as it was.
        ActionListener listener = event -> {
            rangePanel.applyRange();
            updateOutput();
        };
        updateButton.addActionListener(listener);
        add(updateButton, new LayoutConstraints(5, 1, 1, 1, 1, 0, Anchor.WEST, Fill.NONE, new Insets(0, 10, 0, 0)));
        rangePanel.addRangeListener(listener);
        rangePanel.addRangeListener(listener);
        ContentScrollPane sp = new ContentScrollPane(output);
        sp.setPreferredSize(new Dimension(100, 150));
        add(sp, new LayoutConstraints(0, 3, 6, 1, 1, 1, Anchor.CENTER, Fill.BOTH, new Insets(10, 5, 5, 5)));
        setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        // Fills the text area once at construction using the initial window.
        updateOutput();
    }

    private void updateOutput() {
        ElementWindow range = rangePanel.getRange();
        char[] chars = array.readCharsRange(arrayIndex, range.startIndex, range.count, false);
        if (chars == null) {
            Asserts.fail();
        }
        SwingUtils.setTextAndReveal(output, Utf8Decoder.newString(chars));
    }
}
