/*
 * A titled section: a styled label at the top left, an optional help button at the top right, a
 * horizontal separator, and then the caller's content. All are laid out with GridBagLayout in
 * three rows and two columns.
 */
package com.alvero.n.triggers;

import com.alvero.actions.HelpAction;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.HelpTopic;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.LineSeparator;
import com.alvero.ui.StyledLabel;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class LabeledPanel extends JComponent {
  private final StyledLabel label;

  public LabeledPanel(@NotNull String labelText, @NotNull JComponent content, HelpTopic helpTopic) {
    // The short constructor uses no separator insets and a 10-pixel margin on the left, top and
    // right of the content. It delegates first, so the five-argument checks run before the checks
    // below.
    this(labelText, content, helpTopic, new Insets(0, 0, 0, 0), new Insets(10, 10, 0, 10));
    if (labelText == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (content == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
  }

  public LabeledPanel(@NotNull String labelText, @NotNull JComponent content, HelpTopic helpTopic, @NotNull Insets separatorInsets, @NotNull Insets insets) {
    super();
    if (labelText == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (content == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (separatorInsets == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }
    if (insets == null) {
      throw new IllegalArgumentException("Parameter 5 must not be null");
    }
    setLayout(new GridBagLayout());
    label = new StyledLabel(labelText);
    // Row 0, column 0. The label is 10 pixels in from each side and sits 3 pixels above the
    // separator.
    add(label, new LayoutConstraints(0, 0, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 10, 3, 10)));
    if (helpTopic != null) {
      // The help button is added only when a topic is given. Its weight of 1.0 claims the spare
      // width, so the EAST anchor pins it to the right edge.
      add(HelpAction.createHelpAction(helpTopic, HelpAction.helpIndexIcon,""),new LayoutConstraints(1, 0, 1, 1, 1.0, 0.0, Anchor.EAST, Fill.NONE, new Insets(0, 0, 3, 10)));
    }
    // The separator and the content span both columns (grid width 2) and fill horizontally, so
    // each is as wide as the label row.
    add(new LineSeparator(), new LayoutConstraints(0, 1, 2, 1, 1.0, 0.0, Anchor.CENTER, Fill.HORIZONTAL, separatorInsets));
    add(content, new LayoutConstraints(0, 2, 2, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL, insets));
  }

  /**
   * Only the label text changes; the layout is not rebuilt.
   */
  public void setLabel(String labelText) {
    label.setText(labelText);
  }

}
