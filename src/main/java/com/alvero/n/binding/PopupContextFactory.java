/*
 * Creates frameless ViewContexts anchored to a given component, whose tab and panel are then found
 * by ancestor search. The no-argument focus variant is not supported and throws
 * UnsupportedOperationException.
 */
package com.alvero.n.binding;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

/**
 * Creates {@link UiContext UiContexts}.
 */
public final class PopupContextFactory extends ContextFactory {

  public ViewContext createUnsupported() {
    throw new UnsupportedOperationException();
  }

  @NotNull
  public ViewContext createContext(@NotNull JComponent c) {
    return new ViewContext(null, c);
  }

  @NotNull
  @Override
  public UiContext getContext(@NotNull JComponent c) {
    return createContext(c);
  }

  /**
   * @return not null
   */
  @NotNull
  @Override
  public UiContext getContext() {
    return createUnsupported();
  }

}
