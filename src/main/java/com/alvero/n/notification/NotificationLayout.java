/*
 * Turns a NotificationModel into a callout panel: build fixes side, padding and background, then
 * fills a grid-bag panel in one of two arrangements chosen by the caption text. With text, a
 * caption row with an optional close button on either side sits above the model's component; with
 * empty text, the close button, an optional "i" icon column and the component are added through a
 * FormBuilder. The close button fires the model's dismiss event, which NotificationManager listens
 * for to remove the view.
 */
package com.alvero.n.notification;

import com.alvero.ui.Anchor;
import com.alvero.ui.CrossButton;
import com.alvero.ui.Fill;
import com.alvero.ui.Fonts;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwitchableColor;
import com.alvero.ui.ThemeAwareColor;
import com.alvero.ui.VerticalSeparator;
import com.alvero.n.callout.CalloutBuilder;
import com.alvero.n.callout.CalloutPanel;
import com.alvero.n.callout.Side;
import com.alvero.ui.theme.ThemeBinding;
import com.alvero.ui.theme.ThemeColors;
import com.alvero.n.tooltip.TooltipManager;
import com.alvero.util.Assertions;
import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class NotificationLayout extends CalloutBuilder<@NotNull JComponent> {
  @NotNull
  private final NotificationModel model;

  @Nullable
  protected Fill fill;

  /**
   * Spacing unit for padding and gaps; always 1 here.
   */
  private final double weight;

  public NotificationLayout(@NotNull NotificationModel model) {
    weight = 1;
    this.model = model;
  }

  /**
   * Overrides the BOTH fill used by default for the model's component; null restores the default.
   */
  @NotNull
  public final NotificationLayout setFill(@Nullable Fill newFill) {
    fill = newFill;
    return this;
  }

  @NotNull
  public final CalloutPanel<@NotNull JComponent> build() {
    withSide(Side.NONE);
    // Keeps padding already set on the builder; otherwise one spacing unit on every side.
    withPadding(padding != null ? padding : new Insets(Spacing.toPixels(weight), Spacing.toPixels(weight), Spacing.toPixels(weight), Spacing.toPixels(weight)));
    withBackground(model.getKind().getBackground());

    JPanel panel = SwingUtil.panel(new GridBagLayout());
    // Empty text selects the icon layout, any other text the inline caption layout.
    if (model.getText().isEmpty()) {
      layoutWithIcon(model, panel);
    } else {
      layoutInline(model, panel);
    }
    withContent(panel);
    return createPanel();
  }

  @Nullable
  private JComponent createCloseButton(@NotNull NotificationModel model) {
    if (model.getPlacement() == ButtonPlacement.NONE) {
      return null;
    }

    CrossButton closeButton = new CrossButton(9, true, null);
    ThemeBinding.bind(closeButton, "CrossButton.style", createStyle());
    closeButton.addActionListener(event -> model.fireDismiss());

    TooltipManager.getInstance().setTooltipText(closeButton, "Close");
    return closeButton;
  }

  @NotNull
  private static ThemeColors createStyle() {
    return new InvertedColorScheme();
  }

  /**
   * Top inset that puts the button's bottom on the text baseline: leading 2 and ascent 12 with a
   * 9-pixel-tall button gives 5. Turns negative when the button is taller than leading plus
   * ascent.
   */
  private int computeBaselineOffset(@NotNull JComponent component) {
    FontMetrics metrics = component.getFontMetrics(component.getFont());
    return metrics.getLeading() + metrics.getAscent() - component.getPreferredSize().height;
  }

  /**
   * Row 0 holds the optional left button in column 0, the caption in column 1 and the optional
   * right button in column 2; row 1 holds the model's component across all three columns, one
   * spacing unit below.
   */
  private void layoutInline(@NotNull NotificationModel model, @NotNull JPanel panel) {
    JComponent closeButton = createCloseButton(model);
    ButtonPlacement placement = model.getPlacement();
    JComponent textComponent = SwingUtils.createCaptionLabel(model.getText());
    SwitchableColor textColor = model.getKind().getForeground();
    textComponent.setForeground(new ThemeAwareColor(textColor));

    if (closeButton != null) {
      // Apply the same font as the code uses for text component, to get the valid baseline after computing insets
      closeButton.setFont(textComponent.getFont());
    }

    if (placement == ButtonPlacement.LEFT) {
      if (closeButton == null) {
        Asserts.fail();
      }
      panel.add(closeButton, new LayoutConstraints(
          0, 0, 1, 1, 0, 0, Anchor.NORTH, Fill.NONE,
          new Insets(computeBaselineOffset(closeButton), 0, 0, Spacing.toPixels(weight))
      ));
    }
    // Only the caption takes extra width, which pushes the buttons to the row's edges.
    panel.add(textComponent, new LayoutConstraints(1, 0, 1, 1, 1, 0, Anchor.CENTER, Fill.NONE));
    if (placement == ButtonPlacement.RIGHT) {
      if (closeButton == null) {
        Asserts.fail();
      }
      panel.add(closeButton, new LayoutConstraints(
          2, 0, 1, 1, 0, 0, Anchor.NORTH, Fill.NONE,
          new Insets(computeBaselineOffset(closeButton), Spacing.toPixels(weight), 0, 0)
      ));
    }

    Fill fillHint = fill != null ? fill : Fill.BOTH;
    // Weight y 1 gives all extra height to the component rather than the caption row.
    panel.add(model.getComponent(), new LayoutConstraints(
        0, 1, 3, 1, 1, 1, Anchor.WEST, fillHint,
        new Insets(Spacing.toPixels(weight), 0, 0, 0)
    ));
  }

  /**
   * Used when the text is empty; adds, in order, the left button, the icon column if the model is
   * closeable, the component, and the right button, then copies the cells into the panel.
   */
  private void layoutWithIcon(@NotNull NotificationModel model, @NotNull JPanel panel) {
    JComponent closeButton = createCloseButton(model);
    ButtonPlacement placement = model.getPlacement();

    if (closeButton != null) {
      // Label font here, since there is no caption whose font computeBaselineOffset could match.
      closeButton.setFont(Fonts.getLabelFont());
    }

    FormBuilder builder = new FormBuilder(Integer.MAX_VALUE);
    if (placement == ButtonPlacement.LEFT) {
      if (closeButton == null) {
        Asserts.fail();
      }
      builder.addFixed(closeButton)
             .setAnchor(Anchor.NORTH)
             .setInsets(new Insets(computeBaselineOffset(closeButton), 0, 0, Spacing.toPixels(weight)));
    }

    if (model.isCloseable()) {
      FormBuilder iconPanel = new FormBuilder(Integer.MAX_VALUE);

      JLabel iComponent = new BaselineLabel(this, "i");
      Font font = iComponent.getFont();
      // Triple size, bold italic; a 12-point label font becomes 36.
      font = font.deriveFont(Font.BOLD | Font.ITALIC, Assertions.toInt(font.getSize() * 3D));
      iComponent.setFont(font);
      iComponent.setForeground(model.getTextColor());
      iconPanel.addFixed(iComponent).setInsets(new Insets(Spacing.toPixels(0.1D), 0, 0, Spacing.toPixels(1.4D)));

      VerticalSeparator separator = new VerticalSeparator();
      separator.setColor(model.getTextColor());
      // Separator stretches to the icon column's height, in the same text color as the letter.
      iconPanel.addFixed(separator).setSpan(1).setFill(Fill.VERTICAL);
      builder.addFixed(iconPanel.createTransparentPanel())
             .setFill(Fill.VERTICAL)
             .setInsets(new Insets(Spacing.toPixels(0D), 0, 0, Spacing.toPixels(weight)));
    }

    Fill fillHint = fill != null ? fill : Fill.BOTH;
    builder.addHorizontal(model.getComponent()).setAnchor(Anchor.WEST).setFill(fillHint);

    if (placement == ButtonPlacement.RIGHT) {
      if (closeButton == null) {
        Asserts.fail();
      }
      builder.addFixed(closeButton)
             .setAnchor(Anchor.NORTH)
             .setInsets(new Insets(computeBaselineOffset(closeButton), Spacing.toPixels(weight), 0, 0));
    }
    builder.addCellsTo(panel);
  }
}
