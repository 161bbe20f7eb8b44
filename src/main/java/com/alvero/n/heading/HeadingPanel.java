/*
 * Shows one heading text centered in a grid-bag container, using the header-style label for H1 and
 * the plain label for H2; any other value, such as null, throws UnexpectedValueException, and
 * EdtCheck.check runs before anything is built.
 */
package com.alvero.n.heading;

import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.SwingUtils;
import com.alvero.util.EdtCheck;
import com.alvero.util.UnexpectedValueException;
import org.jetbrains.annotations.NotNull;

import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

public final class HeadingPanel extends JComponent {
  public HeadingPanel(@NotNull String text, @NotNull HeadingLevel level) {
    EdtCheck.check();

    setLayout(new GridBagLayout());
    JLabel label;
    if (level == HeadingLevel.H1) {
      label = SwingUtils.createHeaderLabel(text);
    } else if (level == HeadingLevel.H2) {
      label = SwingUtils.createLabel(text);
    } else {
      throw new UnexpectedValueException(level);
    }
    // Weight x 1 with no fill: the label keeps its preferred size and is centered in any extra
    // width.
    add(label, new LayoutConstraints(0, 0, 1, 1, 1, 0, Anchor.CENTER, Fill.NONE));
  }

  @Override
  public Dimension getMinimumSize() {
    return getPreferredSize();
  }
}
