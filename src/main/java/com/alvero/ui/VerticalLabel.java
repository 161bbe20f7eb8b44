package com.alvero.ui;

import javax.swing.Icon;

/**
 * Label of a SectionPanel. After each look-and-feel change it asks the owner to reapply the
 * selection-dependent text colour.
 */
class VerticalLabel extends RotatedLabel {
  final SectionPanel owner;

  VerticalLabel(SectionPanel owner, String text, Icon icon) {
    super(text, icon);
    this.owner = owner;
  }

  @Override
  public void updateUI() {
    super.updateUI();
    // owner is not set yet while the superclass constructor runs
    if (owner != null) {
      owner.refreshForeground();
    }
  }
}
