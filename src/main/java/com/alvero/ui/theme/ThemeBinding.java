/*
 * Style objects keyed by a client key, looked up first in component client properties and then in
 * a global table. Components get a style through bind. Subclasses compute their values in
 * initialize, which the constructor calls.
 */
package com.alvero.ui.theme;

import com.alvero.ui.laf.LafTheme;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.UIDefaults;

public class ThemeBinding {
  @Nullable
  public static <T extends ThemeBinding> T find(@NotNull Object client) {
    if (client == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The cast is unchecked, so a style of another type fails with ClassCastException where the
    // caller assigns the result.
    return (T) LafTheme.getStyle(client);
  }

  @NotNull
  public static <T extends ThemeBinding> T require(@NotNull Object client) {
    if (client == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    T style = (T) find(client);
    if (style == null) {
      Asserts.fail();
    }
    if (style == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return style;
  }
  
  @Nullable
  public static <T extends ThemeBinding> T findInHierarchy(@NotNull JComponent target, @NotNull Object client) {
    if (target == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (client == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // Walks from the target up through its parents as long as they are JComponents. The nearest
    // bound style wins, and the global table is used when none is found.
    for (Container current = target; current instanceof JComponent; current = current.getParent()) {
      T style = (T) ((JComponent) current).getClientProperty(client);
      if (style != null) {
        return style;
      }
    }
    return find(client);
  }

  @NotNull
  public static <T extends ThemeBinding> T requireInHierarchy(@NotNull JComponent target, @NotNull Object client) {
    if (target == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (client == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    T style = (T) findInHierarchy(target, client);
    if (style == null) {
      Asserts.fail();
    }
    if (style == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return style;
  }

  public static void bind(@NotNull JComponent target, @NotNull Object client, @NotNull ThemeBinding style) {
    if (target == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (client == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (style == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    target.putClientProperty(client, style);
    // Re-runs the component's look-and-feel setup once the style is stored.
    target.updateUI();
  }

  /**
   * initialize runs before subclass constructors and field initializers, so a subclass field with
   * an initializer would overwrite the value initialize set.
   */
  public ThemeBinding() {
    initialize();
  }
  
  public void initialize() {
  }

  public void installDefaults(@NotNull UIDefaults defaults) {
    if (defaults == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Assertions.ignore();
  }
}
