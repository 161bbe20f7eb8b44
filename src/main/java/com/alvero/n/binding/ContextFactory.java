package com.alvero.n.binding;

import com.alvero.settings.Lifecycle;
import com.alvero.settings.Workspace;

import org.jetbrains.annotations.NotNull;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

public abstract class ContextFactory<ContextType extends UiContext> implements Lifecycle {

  @NotNull
  public static ContextFactory<?> current() {
    return Workspace.current().requireComponent(ContextFactory.class);
  }

  /**
   * Creates {@link UiContext} for the component having the keyboard focus.
   */
  public abstract ContextType getContext();

  /**
   * @param component non-null.
   * @return not null
   */
  public abstract ContextType getContext(JComponent component);

  // Looks up the popup invocation point on the component, then on the components
  // of the currently selected menu path. Returns null if there is none.
  protected static Point findPopupPoint(Component component) {
    // The component's own point takes precedence over points on the open menu path.
    Point point = getPopupPoint(component);
    if (point != null)
      return point;

    // try to poke keys of the currently active menu
    for (MenuElement e : MenuSelectionManager.defaultManager().getSelectedPath()) {
      point = getPopupPoint(e.getComponent());
      if (point != null)
        return point;
    }
    return null;
  }

  private static Point getPopupPoint(Component c) {
    Point point = null;
    if (c instanceof JComponent) {
      JComponent jc = (JComponent) c;
      // The client property must hold a Point, or the cast fails.
      point = (Point) jc.getClientProperty(ContextKey.POPUP_INVOCATION_POINT);
    }
    return point;
  }

}
