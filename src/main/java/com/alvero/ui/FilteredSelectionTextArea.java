/*
 * Text area that passes its selected text through SwingUtils.replaceNulWithDot before returning
 * it; an empty selection still yields null.
 */
package com.alvero.ui;

import javax.swing.JTextArea;

final class FilteredSelectionTextArea extends JTextArea {
  FilteredSelectionTextArea(int rows, int columns) {
    super(rows, columns);
  }

  @Override
  public String getSelectedText() {
    String selectedText = super.getSelectedText();
    return selectedText != null ? SwingUtils.replaceNulWithDot(selectedText) : null;
  }
}
