/*
 * Builds ViewContexts either for the component that holds keyboard focus or for a given component.
 * Each context is anchored to a component and a main frame. The frame's snapshot view and session
 * view are preset, so the context's lazy lookups can skip the ancestor search. Each context also
 * records any popup invocation point found on the component or on the open menu path.
 */
package com.alvero.n.binding;

import com.alvero.settings.Lifecycle;
import com.alvero.settings.Workspace;
import com.alvero.ui.MainFrame;
import com.alvero.ui.ProfilerPanel;
import com.alvero.ui.SettingsRegistry;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.WelcomeHost;
import com.alvero.ui.WelcomePanel;

import org.jetbrains.annotations.NotNull;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import javax.swing.JComponent;

public final class FocusContextFactory extends ContextFactory implements Lifecycle {

  private final SettingsRegistry settings;

  @NotNull
  public static FocusContextFactory getInstance() {
    // The cast succeeds only when the workspace's registered ContextFactory is this class.
    return (FocusContextFactory) Workspace.current().requireComponent(ContextFactory.class);
  }

  public FocusContextFactory(@NotNull SettingsRegistry settings) {
    this.settings = settings;
  }

  /**
   * @return not null. Returns the context of the active tab's component when it is a welcome view
   * or a profiler panel without the focus, otherwise the context of the focused component.
   */
  @NotNull
  public ViewContext getFocusContext() {
    KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    Component focusOwner = fm.getPermanentFocusOwner();

    MainFrame mf = (MainFrame) settings.getMainFrame();
    JComponent c = mf.getTabs().getSelected();
    ViewContext ret;
    // Welcome views, and a profiler panel that does not hold the focus, answer for the active tab
    // itself, so the context targets the selected tab rather than a stray focus owner.
    if (c instanceof WelcomePanel || c instanceof WelcomeHost ||
            (c instanceof ProfilerPanel && !c.isAncestorOf(focusOwner))) {
      ret = buildContext(mf, c);
    } else {
      // use the focus owner, if it is showing
      if (focusOwner == null)
        focusOwner = fm.getFocusOwner();
      if (focusOwner != null && !focusOwner.isShowing())
        focusOwner = null;
      ret = buildContext(mf, focusOwner);
    }
    return ret;
  }

  /**
   * @return not null
   */
  @NotNull
  public ViewContext createViewContext(@NotNull JComponent c) {
    return createContext(c);
  }

  public ViewContext createContext(@NotNull JComponent c) {
    // The frame is null for components outside a MainFrame; the context is then anchored to c
    // alone.
    MainFrame frame = SwingUtil.getAncestor(MainFrame.class, c);
    return buildContext(frame, c);
  }

  @NotNull
  private ViewContext buildContext(MainFrame startFrame, Component focusOwner) {
    ViewContext ret;
    ret = new ViewContext(startFrame, focusOwner);
    if (startFrame != null) {
      ret.tabbedPane = startFrame.getSnapshotView();
      ret.tree = startFrame.getSessionView();
    }
    
    // remember the popup invocation point
    ret.putValue(ContextKey.POPUP_INVOCATION_POINT, findPopupPoint(focusOwner));

    return ret;
  }

  @NotNull
  @Override
  public UiContext getContext(@NotNull JComponent c) {
    return createContext(c);
  }

  /**
   * @return never null
   */
  @NotNull
  @Override
  public UiContext getContext() {
    return getFocusContext();
  }
}
