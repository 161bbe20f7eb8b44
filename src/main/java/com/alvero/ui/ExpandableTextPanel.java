/*
 * Shows a text as a label beside an ellipsis button whose click opens a SplitTextPanel dialog with
 * the whole text in the given mode. The raw text is kept for the dialog while the label gets
 * StringUtils.displayText of it. The panel sizes itself to the button alone, so the width a parent
 * grants decides how much of the label shows.
 */
package com.alvero.ui;

import com.alvero.n.menu.AppFrame;
import com.alvero.n.tooltip.TooltipManager;
import com.alvero.util.Asserts;
import com.alvero.util.StringUtils;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ExpandableTextPanel extends JPanel {
  private final JLabel label = new JLabel();
  private final EllipsisButton expandButton;

  private String text = "";

  public ExpandableTextPanel(final String title, final PathMode mode) {
    super(null);
    if (title == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (mode == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    expandButton = new EllipsisButton(label);
    TooltipManager.getInstance().setTooltipText(expandButton, "View entire text");

    add(label);
    add(expandButton);

    expandButton.addActionListener(e -> {
      ActionDialog dialog = new SplitTextPanel(text, mode);
      AppFrame mainFrame = SwingUtil.getAncestor(AppFrame.class, this);
      if (mainFrame == null) {
        Asserts.fail();
      }

      JLayeredPane layered = mainFrame.getLayeredPane();

      // The dialog's right edge lands 50 pixels left of the label's right edge, just below the
      // label, and x is kept at least 50 in the layered pane. For example, a 300-wide label at x
      // 120 and a 400-wide dialog give -150, which converts to -30 and is clamped to 50.
      final Point point = SwingUtilities.convertPoint(label, label.getWidth() - dialog.getPreferredSize().width - 50, label.getHeight(), layered);
      point.x = Math.max(50, point.x);

      dialog.showAt(title, point, -1);
    });
  }

  /**
   * Returning false makes doLayout give the label zero bounds and place only the button.
   */
  protected boolean showLabel() {
    return true;
  }

  @Override
  public final void doLayout() {
    final int width = getWidth();
    final int height = getHeight();

    Dimension labelSize = label.getPreferredSize();
    Dimension buttonSize = expandButton.getPreferredSize();

    if (!showLabel()) {
      label.setBounds(0, 0, 0, 0);
      expandButton.setBounds(0, 0, buttonSize.width, buttonSize.height);
      return;
    }

    // Width 200, label 180 and button 20 need 205, so the else branch cuts the label to 175 and
    // pins the button at x 180.
    if (labelSize.width + buttonSize.width + 5 <= width) {
      label.setBounds(0, (height - labelSize.height) / 2, labelSize.width, labelSize.height);
      expandButton.setBounds(labelSize.width + 5, 0, buttonSize.width, height);
    } else {
      label.setBounds(0, (height - labelSize.height) / 2, width - buttonSize.width - 5, labelSize.height);
      expandButton.setBounds(width - buttonSize.width, 0, buttonSize.width, height);
    }
  }

  public final void setText(String text) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    this.text = text;
    label.setText(StringUtils.displayText(text));
  }

  public final String getText() {
    String text = this.text;
    if (text == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return text;
  }

  @Override
  public final Dimension getMinimumSize() {
    return expandButton.getPreferredSize();
  }

  @Override
  public final Dimension getPreferredSize() {
    return getMinimumSize();
  }
}
