/*
 * Vertical tab button for a side tab bar: a label drawn bottom to top with a transposed icon, an
 * optional close cross above it, a popup menu and tooltips anchored to the right. HoverListener2
 * drives hover through the repainter Animator, which all colour transitions share. updateUI
 * rebuilds that animator and the transitions from the current look and feel, so they follow theme
 * changes. paintComponent fills a rounded rectangle with a horizontal gradient taken from the
 * selected or the normal transition and then draws its border.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionGroup;
import com.alvero.ui.laf.Animator;
import com.alvero.ui.laf.ButtonTheme;
import com.alvero.ui.laf.ColorPair;
import com.alvero.ui.laf.ColorPairTransition;
import com.alvero.ui.laf.ColorTransition;
import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.laf.RestoringGraphics2D;
import com.alvero.n.tooltip.TooltipAnchor;
import com.alvero.n.tooltip.TooltipManager;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ColorUIResource;

final class SectionPanel extends JComponent {
  /**
   * Close handler; when it is null, no close button is created.
   */
  final ActionListener action;
  final RotatedLabel label;

  /**
   * Transposed form of the disabled icon; refreshIcon installs it in place of the normal icon the
   * label starts with.
   */
  private final TransformedIcon icon;
  /**
   * A new animator is made on each updateUI, so code that reads this field each time always gets
   * the current one.
   */
  Animator repainter;
  private ColorPairTransition normalBackground;
  private ColorPairTransition selectedBackground;
  private ColorTransition normalBorderColor;
  private boolean selected;

  SectionPanel(String text, Icon icon, ActionListener onclose, ActionGroup popupGroup) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (icon == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    setLayout(new GridBagLayout());

    Icon disabled = IconCache.getDisabledIcon(icon);
    this.icon = new TransformedIcon(disabled, TransformedIcon.transpose);
    this.label = new VerticalLabel(this, text, new TransformedIcon(icon, TransformedIcon.transpose));
    label.setDirection(TextDirection.BOTTOM_TO_TOP);
    action = onclose;

    // The label's top inset starts at 7 plus the icon-text gap; with a close button it becomes 7 -
    // 2 = 5, because the cross and its own insets already sit above it.
    int gap = 7;
    gap += label.getIconTextGap();
    int index = 0;
    if (action != null) {
      int crossSize = 5;
      final CrossButton close = new CrossButton(crossSize, false, null);
      close.setBorder(new EmptyBorder(2, 2, 2, 2));
      close.addCloseListener(action);

      // The cross takes row 0, so the label moves down to row 1.
      add(close, new LayoutConstraints(0, index++, 1, 1, 1, 0, Anchor.CENTER, Fill.NONE, new Insets(5, 3, 2, 2)));
      gap -= 2 + label.getIconTextGap();
    }

    add(label, new LayoutConstraints(0, index, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH, new Insets(gap, 3, 7, 3)));

    if (popupGroup != null) {
      PopupMenus.setPopupMenu(this, popupGroup);
    }

    TooltipManager.getInstance().setTooltipAnchor(this, TooltipAnchor.RIGHT);
    addMouseListener(new HoverListener2(this));

    // This builds the repainter and the colour transitions, which paintComponent and
    // getBorderColor need to be non-null.
    updateUI();
  }

  @Override
  public void updateUI() {
    super.updateUI();
    repainter = new RepaintHandler(this, this);
    ButtonTheme t = LafTheme.BUTTON;
    // The normal background runs from a fully transparent panel colour to the pressed colours, so
    // an idle unselected tab paints no fill.
    normalBackground = new ColorPairTransition(repainter,
            new ColorPair(LafTheme.withAlpha(UIManager.getColor("Panel.background"), 0), LafTheme.withAlpha(UIManager.getColor("Panel.background"), 0)),
                    t.pressedButton);
    selectedBackground = new ColorPairTransition(repainter, t.hoverButton, t.pressedButton);
    normalBorderColor = new ColorTransition(repainter, LafTheme.withAlpha(t.buttonForeground, 150), t.disabledForeground);
  }

  public final void setSelected(boolean value) {
    selected = value;
    refreshForeground();
  }

  /**
   * The null check is needed because label is assigned only after the VerticalLabel constructor
   * returns. Selected tabs use the theme's buttonShadow as text colour.
   */
  final void refreshForeground() {
    if (label != null) {
      label.setForeground(selected ? LafTheme.BUTTON.buttonShadow : LafTheme.BUTTON.buttonText);
    }
  }

  /**
   * Selected tabs use the theme's button background as the border colour; others use the animated
   * normal border colour. A null from either source throws IllegalStateException.
   */
  private Color getBorderColor() {
    if (selected) {
      ColorUIResource c = LafTheme.BUTTON.buttonBackground;
      if (c != null) {
        return c;
      }
    } else {
      Color c = normalBorderColor.getColor();
      if (c != null) {
        return c;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  public void refreshIcon() {
    label.setIcon(icon);
  }

  @Override
  protected void paintComponent(Graphics g) {
    RestoringGraphics2D g2d = new RestoringGraphics2D(g);
    try {
      g2d.getAntialiasHint();
      ColorPair colors = selected ? selectedBackground.getColors() : normalBackground.getColors();
      // The gradient runs left to right across the width and does not change vertically.
      Paint p = new GradientPaint(0, 0f, colors.first, getWidth() - 1, 0f, colors.second);
      g2d.setPaint(p);
      // Width and height minus 1 keep the one-pixel border inside the bounds; the corners use an
      // arc of 4.
      g2d.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 4, 4);
      g2d.setColor(getBorderColor());
      g2d.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 4, 4);
    } finally {
      // restore runs in finally, so it also happens when painting throws.
      g2d.restore();
    }
  }
}
