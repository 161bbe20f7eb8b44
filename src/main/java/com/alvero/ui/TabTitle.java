/*
 * Builds the header component for one tab. It holds a left-to-right RotatedLabel with the title
 * and icon, and adds a close button only when the pane reports the tab at the given index as
 * closable. Clicking the button removes the tab's content component from the pane.
 */
package com.alvero.ui;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

class TabTitle extends JComponent {
  final TabPane tabPane;

  final Component content;

  final RotatedLabel label;

  public TabTitle(
      final TabPane tabPane,
      final String title,
      final Icon icon,
      final Component content,
      final int index,
      final TabFocusPolicy focusPolicy) {
    // The focus policy argument is not stored or used. This constructor only delegates.
    this(tabPane, title, icon, content, index);
  }

  TabTitle(
      final TabPane tabPane,
      final String title,
      final Icon icon,
      final Component content,
      final int index) {
    if (title == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (content == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    this.tabPane = tabPane;
    setLayout(new GridBagLayout());
    this.content = content;
    label = new RotatedLabel(title, icon);
    label.setDirection(TextDirection.LEFT_TO_RIGHT);
    // Both cells share the top inset of 2. The close button also gets a left inset of 5 to
    // separate it from the label.
    final int topInset = 2;
    final int leftInset = 5;
    add(
        label,
        new LayoutConstraints(
            0, 0, 1, 1, 0, 0, Anchor.CENTER, Fill.NONE, new Insets(topInset, 0, 0, 0)));
    // Closability is checked once, when the title is built. A later change to the pane does not
    // add or remove the button.
    if (tabPane.isTabClosable(index)) {
      final CrossButton repositoryButton = new CrossButton(5, false, null);
      repositoryButton.setBorder(new EmptyBorder(2, 2, 2, 2));
      // Removing by content component rather than by index keeps the click tied to this tab after
      // other tabs move.
      repositoryButton.addClickListener(e -> tabPane.remove(content));
      add(
          repositoryButton,
          new LayoutConstraints(
              1,
              0,
              1,
              1,
              0,
              0,
              Anchor.CENTER,
              Fill.NONE,
              new Insets(topInset, leftInset, 0, 0)));
    }
  }
}
