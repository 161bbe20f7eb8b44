/*
 * Hyperlink for the Continue calculation action, which reruns the exact retained size search; it
 * keeps a reference to its owning panel.
 */
package com.alvero.heap.dominators;

import com.alvero.ui.FlagSet;
import com.alvero.ui.Hyperlink;

import java.awt.event.ActionListener;

import javax.swing.Icon;

class ContinueCalculationButton extends Hyperlink {
  final AbstractRetainedSizePanel owner;

  ContinueCalculationButton(AbstractRetainedSizePanel owner, String text, Icon icon,
      String description, ActionListener l) {
    super(text, icon, description, l);
    this.owner = owner;
  }

  /**
   * Answers FlagSet.MINUS_ONE regardless of any state.
   */
  @Override
  protected FlagSet isVertical() {
    return FlagSet.MINUS_ONE;
  }
}
