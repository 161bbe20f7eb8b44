/*
 * Shows a window of a primitive array's elements decoded as text in a charset the user picks. The
 * constructor lays out a range selector with an Update button, an encoding combo and a read-only
 * wrapped text area; range changes, the button and encoding changes all call refresh, which asks
 * TextDecoder for the text of the selected window. The chosen charset name is stored in a
 * preference shared by every instance, so the last choice is preselected in new panels.
 */
package com.alvero.n.allocations;

import com.alvero.heap.model.HeapSnapshot;
import com.alvero.settings.StringPreference;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.ItemComboBox;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.scroll.ContentScrollPane;
import com.alvero.util.Asserts;
import com.alvero.util.StringUtils;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.nio.charset.Charset;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class PrimitiveArrayTextPanel extends JPanel {
  public PrimitiveArrayTextPanel(HeapSnapshot snapshot, int objArray) {
    super(new GridBagLayout());

    if (!snapshot.isPrimitiveArray(objArray)) {
      Asserts.fail();
    }

    this.snapshot = snapshot;
    this.objectId = objArray;

    // An empty array yields a panel with no children and no decoder; no listener is wired and
    // refresh is never called, so the null fields are not read.
    int length = this.snapshot.getArrayLength(this.objectId, 0);
    if (length == 0) {
      textArea = null;
      valueList = null;
      return;
    }

    // When the snapshot lacks the element values, only an explanatory label is shown.
    if (!snapshot.hasPrimaryData(objArray)) {
      textArea = null;
      valueList = null;
      add(new JLabel("Values of this array are not available in the snapshot"),
        new LayoutConstraints(0, 0, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, Fill.NONE, new Insets(0, 5, 0, 0)));

      return;
    }

    // The 1 MiB decoder buffer caps how many elements one refresh can decode, whatever range is
    // selected.
    this.textDecoder = new TextDecoder(snapshot, 1024 * 1024);
    this.textArea = SwingUtils.createDefaultTextArea();
    this.textArea.setEditable(false);
    this.textArea.setLineWrap(true);

    valueList = new ElementRangePanel(length, ElementWindow.QUICK_INFO_WINDOW);
    add(valueList, new LayoutConstraints(0, 1, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL));
    ActionListener printElements = e -> {
      valueList.applyRange();
      refresh();
    };

    JButton updateButton = SwingUtil.button("_Update");
    updateButton.addActionListener(printElements);
    add(updateButton,
      new LayoutConstraints(5, 1, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 10, 0, 0)));

    valueList.addRangeListener(printElements);
    valueList.addRangeListener(printElements);

    FormBuilder encodingForm = new FormBuilder(2);
    encodingChooser = TextDecoder.availableCharsets();
    encodingForm.addFixed(SwingUtil.label("_Encoding: ", encodingChooser));
    encodingForm.addFixed(encodingChooser);
    SwingUtils.onItemChanged(encodingChooser, () -> {
      encodingSetting.setValue(encodingChooser.getSelectedValue());
      refresh();
    });
    add(encodingForm.createPanel(),
      new LayoutConstraints(0, 2, 6, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(10, 5, 5, 5)));

    JScrollPane textScrollPane = new ContentScrollPane(textArea);
    textScrollPane.setPreferredSize(new Dimension(100, 150));
    add(textScrollPane, new LayoutConstraints(0, 3, 6, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH,
      new Insets(10, 5, 5, 5)));

    setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

    // The stored charset is selected before the first refresh so the initial text already uses it.
    encodingChooser.setSelectedItem(encodingSetting.getValue());
    refresh();
  }

  private void refresh() {
    ElementWindow range = valueList.getRange();
    // The end index is clamped to the array length: start 100 with count 500 on a 300-element
    // array decodes elements 100 up to 300, exclusive.
    String text = textDecoder.decode((String) encodingChooser.getSelectedItem(), objectId,
      range.startIndex, Math.min(range.startIndex + range.count,
        snapshot.getArrayLength(objectId, 0)));
    // TextDecoder returns null for an unsupported encoding or unavailable values, which is shown
    // as a placeholder text.
    SwingUtils.setTextAndReveal(textArea, StringUtils.defaultIfNull(text, "<Encoding failed>"));
  }

  /**
   * Shared by all instances; defaults to the platform's default charset name.
   */
  private static final StringPreference encodingSetting =
    new StringPreference("prim-array-text.encoding", Charset.defaultCharset().name());
  private final JTextArea textArea;
  private final ElementRangePanel valueList;
  private ItemComboBox<String> encodingChooser;
  private final HeapSnapshot snapshot;
  private final int objectId;
  private TextDecoder textDecoder;
}
