/*
 * Outcome of a build log, each with a display label; applyIcon decorates a RichLabel with a
 * matching icon, small spacing and that label.
 */
package com.alvero.youmonitor.log;

import com.alvero.ui.IconCache;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.util.UnexpectedValueException;
import org.jetbrains.annotations.NotNull;

public enum LogStatus {

  OK("Success"),

  FAILED("Failed"),

  WITH_NOT_FINISHED_EVENTS("Not finished");

  @NotNull
  private final String label;

  LogStatus(@NotNull String label) {
    this.label = label;
  }

  @NotNull
  public String getLabel() {
    return label;
  }

  public void applyIcon(@NotNull RichLabel label) {
    if (this == OK) {
      label.setIcon(IconCache.loadIcon("/ok-mark-16.png"));
    }
    else if (this == FAILED) {
      label.setIcon(IconCache.loadIcon("/error.png"));
    }
    else if (this == WITH_NOT_FINISHED_EVENTS) {
      // Not-finished logs reuse the success mark in its disabled form rather than a separate icon.
      label.setIcon(IconCache.getDisabledIcon(IconCache.loadIcon("/ok-mark-16.png")));
    }
    else {
      // Unreachable for the three constants.
      throw new UnexpectedValueException(this);
    }

    label.setPosition(Spacing.small);
    label.setTitle(getLabel());
  }
}
