/*
 * Variant of the open-in-IDE action that always opens the last target found and puts that target's
 * label in its title.
 */
package com.alvero.ide;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

/**
 * Opens the last of the found targets.
 */
public class AlternateOpenInIdeAction extends OpenInIdeAction {

  @Override
  protected @NotNull OpenTarget chooseTarget(@NotNull ArrayList<OpenTarget> targets) {
    if (targets == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // An empty list would throw IndexOutOfBoundsException here, which is why buildTitle checks for
    // emptiness before calling this.
    OpenTarget target = targets.get(targets.size() - 1);
    if (target == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return target;
  }

  @Override
  protected @NotNull String buildTitle(@NotNull ArrayList<OpenTarget> targets) {
    if (targets == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (targets.isEmpty()) {
      String title = "Open in IDE (Alternate)";
      if (title != null) {
        return title;
      }
    } else {
      // With targets A and B, the title reads "Open in IDE – " followed by B's label.
      String title = "Open in IDE \u2013 " + chooseTarget(targets).getLabel();
      if (title != null) {
        return title;
      }
    }
    throw new IllegalStateException("Method must not return null");
  }
}
