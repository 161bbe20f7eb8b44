/*
 * Resolves context values for a Swing component by caching lookups and otherwise walking up its
 * JComponent ancestors, asking the UiContexts registered on each one in ContextRegistry. The
 * constructor pins the anchor component, preferring obj or its nearest JComponent ancestor and
 * falling back to the frame's content panel.
 */
package com.alvero.n.binding;

import com.alvero.ui.SwingUtil;
import com.alvero.n.menu.AppFrame;
import com.alvero.util.Asserts;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.JComponent;

/**
 * Invariants:
 * <ul>
 *    <li>{@link #component} != null. For a {@link JComponent JComponents} it is
 *    just {@link #component}. For non {@link JComponent JComponents} it is some its parent.
 * </ul>
 */
public abstract class ComponentContext extends UiContext {

  private final JComponent component;
  private final HashMap<ContextKey,Object> values = new HashMap<>();

  public ComponentContext(AppFrame appFrame, Component obj) {
    if (appFrame == null && obj == null)
      Asserts.fail();

    JComponent c = SwingUtil.findAncestorOrSelf(JComponent.class, obj);
    if (c == null && appFrame != null)
      c = appFrame.getContentPanel();
    if (c == null)
      Asserts.fail();
    component = c;
  }

  @Override
  public final Object getValue(@NotNull ContextKey key) {
    // A null result is never effectively cached, because get returns null either way, so missing
    // keys are searched again on every call.
    Object res = values.get(key);
    if (res != null)
      return res;

    res = findValue(key);
    values.put(key, res);
    return res;
  }

  /**
   * Explicit values win over ancestor lookup, because getValue checks this map first.
   */
  public final void putValue(@NotNull ContextKey key, Object value) {
    values.put(key, value);
  }

  @Nullable
  private Object findValue(ContextKey key) {
    if (key == ContextKey.COMPONENT)
      return component;

    Component obj = component;
    // Stops at the first ancestor that is not a JComponent. Within one component, the most
    // recently registered context answers first.
    while (obj instanceof JComponent) {
      JComponent c = (JComponent) obj;
      for (UiContext ctx : ContextRegistry.getContexts(c)) {
        Object value = ctx.getValue(key);
        if (value != null)
          return value;
      }
      obj = obj.getParent();
    }
    return null;
  }
}
