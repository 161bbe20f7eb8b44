/*
 * Repaint scheduler that, on each refresh, copies its owner's getTitle result into the owner's
 * text.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.RecordSource;
import com.alvero.snapshot.SampleBlock;

import javax.swing.JComponent;

class TitleUpdater extends RepaintScheduler<SampleBlock> {
  final AbstractLabeledItem owner;
  TitleUpdater(AbstractLabeledItem owner,
               RecordSource source,
               JComponent target) {
    super(source, target);
    this.owner = owner;
  }

  @Override
  protected void refresh() {
    owner.setText(owner.getTitle());
  }
}
