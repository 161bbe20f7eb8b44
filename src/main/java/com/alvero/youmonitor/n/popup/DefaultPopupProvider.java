/*
 * Supplies `DefaultPopup` contexts. An anchored request gets a popup with a null frame. A request
 * without an anchor throws `UnsupportedOperationException` through `createUnsupportedPopup`.
 */
package com.alvero.youmonitor.n.popup;

import com.alvero.n.binding.ContextFactory;
import com.alvero.n.binding.UiContext;

import javax.swing.JComponent;

public final class DefaultPopupProvider extends ContextFactory {
  @Override
  public UiContext getContext() {
    final DefaultPopup result = createUnsupportedPopup();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public DefaultPopup createUnsupportedPopup() {
    throw new UnsupportedOperationException();
  }

  @Override
  public UiContext getContext(final JComponent anchor) {
    if (anchor == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    final DefaultPopup result = createPopup(anchor);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }

  /**
   * The frame is always null here. Only the anchor component is recorded.
   */
  public DefaultPopup createPopup(JComponent anchor) {
    if (anchor == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    final DefaultPopup result = new DefaultPopup(null, anchor);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }
}
