package com.alvero.deadlock;

import com.alvero.snapshot.SnapshotDatabase;

import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;

/**
 * computeText runs from this constructor, before subclass fields are initialised, so overrides
 * must not rely on those fields.
 */
abstract class AutoTextLabel extends JLabel {
  public AutoTextLabel(@NotNull SnapshotDatabase telemetry) {
    // Subclasses set the text once their own fields are assigned.
    new LabelTextUpdater(this, telemetry, this);
  }

  protected abstract String computeText();

}
