/*
 * A modal dialog with one text field where the user types agent options as a comma-separated list.
 * The OK button is renamed "Attach". getOptions hands back the typed text after the dialog closes.
 */
package com.alvero.n.triggers;

import com.alvero.ui.ActionDialog;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.HelpTopic;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.util.StringUtils;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AgentOptionsPanel extends ActionDialog {
  /**
   * Holds the raw option text. getOptions is the only reader.
   */
  private final JTextField optionsField;

  public AgentOptionsPanel() {
    final JPanel mainPanel = new JPanel(new GridBagLayout());

    add(mainPanel, "Center");

    optionsField = SwingUtils.createTextField(40);
    // The dialog gives keyboard focus to this field when it opens.
    setFocusComponent(optionsField);

    mainPanel.add(SwingUtil.label("Comma-separated list of agent options:", optionsField), new LayoutConstraints(0, 0, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, Spacing.toPixels(0.25), 0)));
    // The field sits on the row below the label and spans two grid columns. A horizontal weight of
    // 1.0 makes it stretch with the dialog width.
    mainPanel.add(optionsField, new LayoutConstraints(0, 1, 2, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL));

    getOkAction().setName("Attach");
  }

  @Nullable
  public String getOptions() {
    // Trimming happens before the empty check, so "  " yields null and " a,b " yields "a,b".
    return StringUtils.nullIfEmpty(optionsField.getText().trim());
  }

  @Override
  @NotNull
  protected HelpTopic createAuxiliaryPanel() {
    return HelpTopics.startupOptions;
  }
}
