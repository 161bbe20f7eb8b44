/*
 * Every traversal query checks one static field first and falls back to the inherited
 * LayoutFocusTraversalPolicy logic, through a matching super* helper, only when that field is
 * null. Because the field is static, setting it changes every instance of this policy at once.
 */
package com.alvero.ui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.LayoutFocusTraversalPolicy;

/**
 * While a forced component is set, it is returned for every traversal query.
 */
public final class FixedFocusTraversalPolicy extends LayoutFocusTraversalPolicy {
  /**
   * Shared by all instances and not tied to any container.
   */
  private static Component forcedComponent;

  /**
   * Passing null ends the override and restores layout-based traversal.
   */
  public static void setForcedComponent(Component forcedComponent) {
    FixedFocusTraversalPolicy.forcedComponent = forcedComponent;
  }

  @Override
  public Component getDefaultComponent(Container aContainer) {
    if (forcedComponent != null) {
      return forcedComponent;
    }
    return superDefaultComponent(aContainer);
  }

  /**
   * Reaches the inherited implementation without the forced-component check.
   */
  protected Component superDefaultComponent(Container aContainer) {
    return super.getDefaultComponent(aContainer);
  }

  @Override
  public Component getFirstComponent(Container aContainer) {
    if (forcedComponent != null) {
      return forcedComponent;
    }
    return superFirstComponent(aContainer);
  }

  protected Component superFirstComponent(Container aContainer) {
    return super.getFirstComponent(aContainer);
  }

  @Override
  public Component getLastComponent(Container aContainer) {
    if (forcedComponent != null) {
      return forcedComponent;
    }
    return superLastComponent(aContainer);
  }

  protected Component superLastComponent(Container aContainer) {
    return super.getLastComponent(aContainer);
  }

  @Override
  public Component getComponentAfter(Container aContainer, Component aComponent) {
    // Even when aComponent is already the forced component it is returned again, so Tab and
    // Shift+Tab leave focus where it is.
    if (forcedComponent != null) {
      return forcedComponent;
    }
    return superComponentAfter(aContainer, aComponent);
  }

  protected Component superComponentAfter(Container aContainer, Component aComponent) {
    return super.getComponentAfter(aContainer, aComponent);
  }

  @Override
  public Component getComponentBefore(Container aContainer, Component aComponent) {
    if (forcedComponent != null) {
      return forcedComponent;
    }
    return superComponentBefore(aContainer, aComponent);
  }

  protected Component superComponentBefore(Container aContainer, Component aComponent) {
    return super.getComponentBefore(aContainer, aComponent);
  }
}
