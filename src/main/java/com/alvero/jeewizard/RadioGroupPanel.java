/*
 * Builds a vertical group of mutually exclusive radio options under a caption, with each option
 * tied to a value of type T. addOption puts every button into one ButtonGroup and records the
 * button's model in a map. getSelectedValue and setSelectedValue then convert between the group's
 * selected model and the caller's value. The caption takes grid row 0, and the options take the
 * rows after it in the order they are added.
 */
package com.alvero.jeewizard;

import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class RadioGroupPanel<T> extends JPanel {
  /**
   * Keyed by each button's model because ButtonGroup reports its selection as a ButtonModel, not
   * as the button itself.
   */
  private final HashMap<ButtonModel, T> optionValues = new HashMap<ButtonModel, T>();
  private final ButtonGroup buttonGroup = new ButtonGroup();
  /**
   * Next free grid row; the title takes row 0, so the third option added lands in row 3.
   */
  private int rowIndex = 0;
  final JLabel titleLabel;

  public RadioGroupPanel(String title) {
    super(new GridBagLayout());
    if (title == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    titleLabel = SwingUtils.createCaptionLabel(title);
    add(titleLabel, new LayoutConstraints(0, rowIndex++, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 10, 0)));
  }

  public void addOption(String caption, T value, String... description) {
    if (description == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    FormBuilder fb = new FormBuilder(1);
    JRadioButton radioButton = SwingUtil.radioButton(caption);
    fb.addHorizontal(radioButton);
    SwingUtil.addToggleLabels(fb, radioButton, description);
    // Computed before the button joins the group: the first option gets no top gap, and each later
    // one gets a gap of one spacing unit.
    int gap = buttonGroup.getButtonCount() == 0 ? 0 : Spacing.toPixels(1.0);
    buttonGroup.add(radioButton);
    optionValues.put(radioButton.getModel(), value);
    add(fb.createPanel(), new LayoutConstraints(0, rowIndex++, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(gap, 0, 0, 0)));
  }

  public int getFirstMnemonic() {
    Enumeration elements = buttonGroup.getElements();
    // Uses the first button added to the group, or returns 0 when no option exists yet.
    return elements.hasMoreElements() ? SwingUtil.radioButtonIndent((JRadioButton) elements.nextElement()) : 0;
  }

  public void addActionListener(ActionListener listener) {
    if (listener == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Only options added before this call receive the listener.
    Set<ButtonModel> models = optionValues.keySet();
    for (ButtonModel model : models) {
      model.addActionListener(listener);
    }
  }

  public T getSelectedValue() {
    ButtonModel model = buttonGroup.getSelection();
    if (model == null) {
      return null;
    }
    return optionValues.get(model);
  }

  public void setSelectedValue(T value) {
    if (value == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Set<Map.Entry<ButtonModel, T>> entries = optionValues.entrySet();
    for (Map.Entry<ButtonModel, T> entry : entries) {
      if (value.equals(entry.getValue())) {
        // If several options hold equal values, which one is selected depends on the map's
        // iteration order; with no match, the current selection stays as it is.
        buttonGroup.setSelected(entry.getKey(), true);
        break;
      }
    }
  }
}
