/*
 * Supplies popup contexts, either for an explicit anchor or for the currently focused component.
 * Both paths go through `buildPopup`, which stores the invocation point from `findPopupPoint`.
 * Without an anchor, the frame comes from the timeline service's main frame. With an anchor, the
 * frame is the anchor's nearest `AppFrame` ancestor.
 */
package com.alvero.youmonitor.n.popup;

import com.alvero.n.binding.ContextFactory;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;
import com.alvero.n.menu.AppFrame;
import com.alvero.settings.Lifecycle;
import com.alvero.ui.SwingUtil;
import com.alvero.youmonitor.dashboard.TimelineService;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import javax.swing.JComponent;

public final class FocusPopupProvider extends ContextFactory implements Lifecycle {
  private final TimelineService source;

  public FocusPopupProvider(final TimelineService source) {
    if (source == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    this.source = source;
  }

  /**
   * Prefers the permanent focus owner and falls back to the current focus owner. A hidden owner is
   * dropped, leaving a popup without a component.
   */
  public DefaultPopup createFocusPopup() {
    final KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    final Component permanentFocus = focusManager.getPermanentFocusOwner();
    final AppFrame appFrame = source.getMainFrame();

    Component focusOwner = permanentFocus == null ? focusManager.getFocusOwner() : permanentFocus;
    if (focusOwner != null && !focusOwner.isShowing()) {
      // A focus owner that is not on screen cannot anchor the popup.
      focusOwner = null;
    }

    final DefaultPopup result = buildPopup(appFrame, focusOwner);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }

  /**
   * The frame is the anchor's enclosing `AppFrame`, whatever its focus state.
   */
  public DefaultPopup createPopup(final JComponent anchor) {
    if (anchor == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    final DefaultPopup result = buildPopup(
        SwingUtil.getAncestor(AppFrame.class, anchor),
        anchor);

    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }

  /**
   * Both public paths build popups here, so every popup carries an invocation point computed from
   * its component. The component may be null on the focus path.
   */
  private DefaultPopup buildPopup(
      final AppFrame appFrame,
      final Component uiComponent) {
    final DefaultPopup result = new DefaultPopup(appFrame, uiComponent);

    result.putValue(ContextKey.POPUP_INVOCATION_POINT, findPopupPoint(uiComponent));

    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }

  @Override
  public UiContext getContext(final JComponent anchor) {
    if (anchor == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    DefaultPopup result = createPopup(anchor);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }

  @Override
  public UiContext getContext() {
    final DefaultPopup result = createFocusPopup();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }

    return result;
  }

}
