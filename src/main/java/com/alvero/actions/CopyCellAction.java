/*
 * Menu entry that copies the text of one table cell to the clipboard.
 */
package com.alvero.actions;

import com.alvero.ui.SwingUtils;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.util.StringUtils;

class CopyCellAction extends ActionItem<UiContext> {

  private final String text;
  private final String name;

  public CopyCellAction(CopyTableAction owner, final String text, final String name) {
    this.text = text;
    this.name = name;

    // The label shows the text as cut by StringUtils.abbreviate with a limit of 50, followed by
    // the column name, e.g. "<empty> (Name)" for an empty cell; performAction still copies the
    // full text.
    setNameAndMnemonic((text.isEmpty() ? "<empty>" : StringUtils.abbreviate(text, 50)) + " (" + name + ")");
  }

  @Override
  public void performAction(UiContext context) {
    SwingUtils.copyText(text);
  }

}
