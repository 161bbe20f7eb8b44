/*
 * Base for an expandable text panel whose text a TitleUpdater, created in the constructor with the
 * database as source and this panel as target, refreshes from getTitle.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.ExpandableTextPanel;
import com.alvero.ui.PathMode;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractLabeledItem extends ExpandableTextPanel {

  public AbstractLabeledItem(@NotNull SnapshotDatabase telemetry,
                             @NotNull String title,
                             @NotNull PathMode pathMode) {
    super(title, pathMode);
    // Subclasses set the text once their own fields are assigned.
    new TitleUpdater(this, telemetry, this);
  }

  protected abstract String getTitle();
}
