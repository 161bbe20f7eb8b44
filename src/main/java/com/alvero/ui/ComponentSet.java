/*
 * Membership set of Swing components stored as a client property rather than in a collection.
 * Adding a component stores an empty-string marker on it, and containsComponent tests whether that
 * marker reads back as non-null.
 */
package com.alvero.ui;

import javax.swing.JComponent;

public final class ComponentSet {
  private final ClientProperty<Object> components = new ClientProperty<Object>();

  public void addComponent(JComponent component) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Only non-null matters to containsComponent, so any marker value would serve.
    components.set(component, "");
  }

  public boolean containsComponent(JComponent component) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return components.getOrDefault(component) != null;
  }
}
