/*
 * Keeps a UI context registered with whichever root pane currently holds a component. A listener
 * on the component's "ancestor" property adds the context to the enclosing JRootPane when the
 * component gets an ancestor, and removes it from the remembered root pane when the ancestor is
 * cleared.
 */
package com.alvero.n.binding;

import com.alvero.ui.SwingUtil;
import com.alvero.util.Asserts;

import javax.annotation.Nonnull;
import javax.swing.JComponent;
import javax.swing.JRootPane;

public class RootPaneTracker {
  private JRootPane rootPane;

  public RootPaneTracker(@Nonnull final JComponent component, @Nonnull final UiContext uiContext) {
    if (component == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (uiContext == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    component.addPropertyChangeListener(
        "ancestor",
        e -> {
          // Swing sends a non-null new ancestor when the component is placed in a hierarchy and
          // null when it is taken out of one.
          if (e.getNewValue() != null) {
            final JRootPane newRoot =
                SwingUtil.findAncestorOrSelf(JRootPane.class, component);
            if (newRoot == null) {
              Asserts.fail();
            }
            // The root pane is stored so that the removal branch can unregister from the same root
            // even after the component has been detached.
            rootPane = newRoot;
            ContextRegistry.addContext(newRoot, uiContext);
          } else {
            if (rootPane != null) {
              ContextRegistry.removeContext(rootPane, uiContext);
            }
          }
        });
  }
}
