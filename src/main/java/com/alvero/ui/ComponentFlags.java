/*
 * Stores one boolean per component as a client property. A component that was never set reads as
 * false, because only Boolean.TRUE counts as flagged. Every setter other than setFlagged delegates
 * to it unchanged, so all the setters behave the same.
 */
package com.alvero.ui;

import javax.swing.JComponent;

public final class ComponentFlags {
  private final ClientProperty<Boolean> flags = new ClientProperty<>();

  public boolean isFlagged(JComponent component) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      // Comparing through Boolean.TRUE.equals gives false for a missing or null value, with no
      // unboxing that could throw.
      return Boolean.TRUE.equals(this.flags.getOrDefault(component));
    }
  }

  public final void setFlagged(JComponent component, boolean flagged) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      this.flags.set(component, flagged);
    }
  }

  public final void set(JComponent component, boolean flagged) {
    setFlagged(component, flagged);
  }

  public final void install(JComponent component, boolean flagged) {
    setFlagged(component, flagged);
  }

  public final void apply(JComponent component, boolean flagged) {
    setFlagged(component, flagged);
  }

  public final void setPrimary(JComponent component, boolean flagged) {
    setFlagged(component, flagged);
  }

  public final void setHighlighted(JComponent component, boolean flagged) {
    setFlagged(component, flagged);
  }
}
