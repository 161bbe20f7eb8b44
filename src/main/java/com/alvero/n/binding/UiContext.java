/*
 * Base for key-based lookup of UI state, with typed accessors built on the single getValue method
 * that subclasses implement.
 */
package com.alvero.n.binding;

import com.alvero.ui.CostType;
import com.alvero.n.menu.AppFrame;
import com.alvero.util.Asserts;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

/**
 * Invariants:
 * <ul>
 *    <li>{@link ContextKey#COMPONENT} is not null
 * </ul>
 */
public abstract class UiContext {

  protected UiContext() {
  }

  @Nullable
  public abstract Object getValue(ContextKey key);

  @NotNull
  @SuppressWarnings("unchecked")
  public final <T> T getRequiredValue(@NotNull ContextKey key) {
    // The cast is unchecked, so a wrong T surfaces as a ClassCastException at the caller's
    // assignment. A missing value fails the assertion instead of returning null.
    Object obj = getValue(key);
    if (obj == null)
      Asserts.fail();
    return (T) obj;
  }

  @NotNull
  public final JComponent getComponent() {
    JComponent c = (JComponent) getValue(ContextKey.COMPONENT);
    if (c == null)
      Asserts.fail();
    return c;
  }

  @Nullable
  public final AppFrame getAppFrame() {
    return (AppFrame) getValue(ContextKey.APP_FRAME);
  }

  @NotNull
  public final CostType getViewFlavor() {
    CostType res = (CostType) getValue(ContextKey.VIEW_FLAVOR);
    // Contexts without a view flavor default to CPU.
    return res != null ? res : CostType.CPU;
  }

  // Callers read the view flavor under these names too.

  @NotNull
  public final CostType getCostType() {
    return getViewFlavor();
  }

  @NotNull
  public final CostType getViewKind() {
    return getViewFlavor();
  }
}
