/*
 * Panel that shows rich text in a RichLabel, placed in the center with a quarter-spacing empty
 * border on every side. Text arrives as a RichTextBuilder rendered into the label, and isEmpty
 * reports whether the label's suffix is 0.
 */
package com.alvero.ui;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public final class SearchablePanel extends JPanel {
  private final RichLabel editor = new RichLabel(CellKind.COMPONENT);

  public SearchablePanel() {
    super(new BorderLayout());
    this.add(this.editor, "Center");
    this.setBorder(
        BorderFactory.createEmptyBorder(Spacing.toPixels(0.25), Spacing.toPixels(0.25),
            Spacing.toPixels(0.25), Spacing.toPixels(0.25)));
  }

  public final boolean isEmpty() {
    return this.editor.getSuffix() == 0;
  }

  @Override
  public void setFont(Font font) {
    if (font == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      super.setFont(font);
      // The super constructor calls setFont before the field is initialized
      if (this.editor != null) {
        this.editor.setFont(font);
      }

    }
  }

  public void setRichText(RichTextBuilder builder) {
    // Clearing first means a null builder leaves the label blank instead of keeping the previous
    // text.
    this.editor.clearTotal();
    if (builder != null) {
      builder.renderTo(this.editor);
    }

    this.editor.getPrefix();
  }

  public void setText(String text) {
    // Null text produces a null builder and therefore clears the panel.
    this.setRichText(text != null ? new RichTextBuilder(text) : null);
  }
}
