/*
 * Repaint scheduler that, on each refresh, asks its AutoTextLabel for fresh text through
 * computeText and sets that text on the label.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.RecordSource;
import com.alvero.snapshot.SampleBlock;

import javax.swing.JComponent;

class LabelTextUpdater extends RepaintScheduler<SampleBlock> {
  final AutoTextLabel label;

  LabelTextUpdater(AutoTextLabel label,
                   RecordSource source,
                   JComponent target) {
    super(source, target);
    this.label = label;
  }

  @Override
  protected void refresh() {
    label.setText(label.computeText());
  }
}
