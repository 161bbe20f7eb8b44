/*
 * Header strip with a bottom border line, made of three parts. On the left is a slot that
 * subclasses fill through setContent. A stretch cell follows, and on the right an italic text that
 * showRange fills with the selected range's start, end and duration.
 */
package com.alvero.n.calltree2;

import com.alvero.ui.Anchor;
import com.alvero.ui.CellKind;
import com.alvero.ui.Fill;
import com.alvero.ui.Fonts;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.StyledColor;
import com.alvero.ui.laf.ColoredBorder;
import com.alvero.ui.laf.LafTheme;
import com.alvero.deadlock.Formats;
import com.alvero.deadlock.TimeScale;
import com.alvero.obfuscator.timeline.TimeInterval;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class RangeInfoPanel extends JPanel {
  public RangeInfoPanel() {
    super(new GridBagLayout());
    setBorder(new ColoredBorder(LafTheme.borderColor, 0, 0, 1, 0));

    FormBuilder formBuilder = new FormBuilder(Integer.MAX_VALUE);
    rangeLabel = new JPanel(new BorderLayout());
    rangeLabel.setOpaque(false);
    // The slot keeps two line heights of gap on its right, and the stretch cell pushes the range
    // text to the right end.
    formBuilder.addFixed(rangeLabel).insets.right = Spacing.doubleLineHeight.pixels;
    formBuilder.addStretchCell();

    rangeText = new RichLabel(CellKind.COMPONENT);
    rangeText.setFont(Fonts.getItalicFont());
    formBuilder.addFixed(rangeText);
    
    JPanel content = formBuilder.createTransparentPanel();
    // Adds half a line height of padding on the top, left and bottom, and a full line height on
    // the right.
    content.setBorder(BorderFactory.createEmptyBorder(Spacing.lineHeight.pixels / 2, Spacing.lineHeight.pixels / 2, Spacing.lineHeight.pixels / 2, Spacing.lineHeight.pixels));
    add(content, new LayoutConstraints(
      0, 0, 1, 1, 1, 0,
      Anchor.WEST, Fill.HORIZONTAL));
  }
  
  protected final void setContent(@NotNull JComponent component) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Earlier content is removed first, so each call replaces rather than adds.
    rangeLabel.removeAll();
    rangeLabel.add(component, BorderLayout.CENTER);
  }

  @Override
  public void updateUI() {
    // The panel background is reapplied on every look-and-feel update, so a switch keeps the
    // themed background.
    super.updateUI();
    LafTheme.PANEL_BACKGROUND_THEME.applyBackground((JComponent) this);
  }

  public void showRange(@Nullable TimeInterval range) {
    // The text is cleared first, so a null range leaves it empty. With start 1500 and end 4000 it
    // shows 1500, 4000 and a duration of 2500, each formatted as milliseconds.
    rangeText.clearTotal();
    if (range == null) {
      return;
    }
    rangeText.appendStyled("Selected range is ", StyledColor.labelText);
    rangeText.appendStyled(Formats.formatDuration(range.start, TimeScale.MILLIS), StyledColor.valueText);
    rangeText.appendStyled(" ... ", StyledColor.labelText);
    rangeText.appendStyled(Formats.formatDuration(range.end, TimeScale.MILLIS), StyledColor.valueText);
    rangeText.appendStyled(", duration is ", StyledColor.labelText);
    rangeText.appendStyled(Formats.formatDuration(range.end - range.start, TimeScale.MILLIS), StyledColor.valueText);
  }

  private final RichLabel rangeText;
  private final JPanel rangeLabel;

}
