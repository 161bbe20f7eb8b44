/*
 * Runs a stack of modal in-window dialogs drawn on the host frame's layered pane, where the last
 * entry is the topmost. A show call wraps the dialog in a FloatingWindow. runModal then pushes an
 * entry, adds an event pane and the window as new overlay layers, disables the menus, and
 * dispatches events in a nested loop until close removes that entry, after which the dialog's
 * result code is returned. close restores focus, the default button and the menus. relayout
 * positions every window and runs again on each pane resize. install registers the key dispatcher,
 * the Escape action and the resize listener.
 */
package com.alvero.n.menu;

import com.alvero.ui.ActionDialog;
import com.alvero.ui.FixedFocusTraversalPolicy;
import com.alvero.ui.FloatingWindow;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.WindowAnchor;
import com.alvero.n.tooltip.TooltipManager;
import com.alvero.util.Asserts;
import com.alvero.util.EdtCheck;
import com.alvero.util.UnexpectedValueException;

import org.jetbrains.annotations.NotNull;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public final class DialogStack {
  /**
   * Open dialogs in show order; the last element is the topmost, which Escape, isObscured and
   * close treat specially.
   */
  private final ArrayList<MenuItemHolder> entries = new ArrayList<>();
  private final AppFrame host;

  public DialogStack(@NotNull AppFrame host) {
    if (host == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    this.host = host;
  }

  /**
   * Registered with the keyboard focus manager by install and removed by uninstall, both deferred
   * to the event dispatch thread.
   */
  private final KeyEventDispatcher keyDispatcher = new MenuKeyDispatcher(this);

  public final void install() {
    SwingUtils.runLaterOnEdt(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyDispatcher));

    JLayeredPane layeredPane = host.getLayeredPane();
    {
      KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
      // Escape anywhere in the focused window cancels only the topmost dialog, and only when that
      // dialog reports itself dismissible; with an empty stack it does nothing.
      layeredPane.registerKeyboardAction(event -> {
        if (entries.isEmpty())
          return;

        ActionDialog dialog = entries.get(entries.size() - 1).context.getContent();
        if (dialog.isDismissible())
          dialog.cancel();
      }, escape, JComponent.WHEN_IN_FOCUSED_WINDOW);

      // Keeps every dialog window placed and sized to the pane as the frame resizes.
      layeredPane.addComponentListener(new ResizeListener(this));
    }
  }

  public final void uninstall() {
    SwingUtils.runLaterOnEdt(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyDispatcher));
  }

  /**
   * True when any dialog is open and the component's nearest FloatingWindow is not the topmost
   * one; a component inside no FloatingWindow counts as obscured whenever the stack is not empty.
   */
  public boolean isObscured(@NotNull Component component) {
    if (component == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    EdtCheck.check();
    if (entries.isEmpty())
      return false;

    FloatingWindow window = SwingUtil.getAncestor(FloatingWindow.class, component);
    return entries.get(entries.size() - 1).context != window;
  }

  // ActionDialog, ShortcutAction and SwingUtils call the members below under these names.

  public final int showDialog(@NotNull ActionDialog dialog, @NotNull String title) {
    return show(dialog, title);
  }

  /**
   * A positive animationDelay keeps the new window off screen for that many milliseconds before it
   * appears.
   */
  public final int showDialogWithOptions(@NotNull ActionDialog dialog, @NotNull String title, int animationDelay, boolean centered) {
    return showWithDelay(dialog, title, animationDelay, centered);
  }

  public final int showDialogAt(@NotNull ActionDialog dialog, @NotNull String title, @NotNull Point location, int animationDelay) {
    return showAt(dialog, title, location, animationDelay);
  }

  public final void closeDialog(@NotNull ActionDialog dialog) {
    close(dialog);
  }

  /**
   * While a dialog is shown the menus are disabled, so only keep-open shortcuts run.
   */
  public final boolean isMenuOpen() {
    return hasDialogs();
  }

  /**
   * A component under a dialog does not take focus; true means the request is handled.
   */
  public final boolean focus(@NotNull Component component) {
    return isObscured(component);
  }

  public final boolean hasDialogs() {
    EdtCheck.check();
    return !entries.isEmpty();
  }

  /**
   * Enables or disables every top-level menu together: they are disabled while any dialog is open,
   * and a frame without a menu bar is left alone.
   */
  private void updateMenuBar() {
    JMenuBar menuBar = host.getJMenuBar();
    if (menuBar == null)
      return;

    boolean opened = hasDialogs();
    for (int i = menuBar.getMenuCount() - 1; i >= 0; i--) {
      menuBar.getMenu(i).setEnabled(!opened);
    }
  }

  /**
   * Positions every stacked window, bottom first, from its anchor, and stretches each entry's
   * event pane over the whole layered pane.
   */
  final void relayout() {
    JLayeredPane layeredPane = host.getLayeredPane();
    Dimension containerSize = layeredPane.getSize();

    int n = entries.size();
    for (int i = 0; i < n; i++) {
      MenuItemHolder entry = entries.get(i);

      entry.eventPane.setBounds(0, 0, containerSize.width, containerSize.height);

      FloatingWindow window = entry.context;
      {
        WindowAnchor anchor = window.getAnchor();

        // Windows grow to their preferred size but never shrink: preferred 300x200 with current
        // 320x180 gives 320x200.
        Dimension size = window.getPreferredSize();
        {
          // Don't shrink below the current size when resizing
          Dimension currentSize = window.getSize();
          Dimension maxSize = new Dimension(Math.max(size.width, currentSize.width),
                                            Math.max(size.height, currentSize.height));
          size = maxSize;
        }

        Point location;
        // Example: an 800x600 pane and a 300x200 window give the location (250, 200).
        if (anchor == WindowAnchor.CENTER) {
          location = new Point(
            (containerSize.width - size.width) / 2,
            (containerSize.height - size.height) / 2);
        } else if (anchor == WindowAnchor.RELATIVE) {
          // The stored relative location is in the parent window's coordinates, or in the pane's
          // own coordinates when there is no parent, and is converted to pane coordinates here.
          FloatingWindow parent = window.getParentWindow();
          location = SwingUtilities.convertPoint(parent != null ? parent : layeredPane, window.getRelativeLocation(), layeredPane);
        } else if (anchor == WindowAnchor.OFF_SCREEN) {
          // Minus its own size puts the window wholly above and to the left of the pane, which
          // hides it while an animation delay runs.
          location = new Point(-size.width, -size.height);
        } else {
          throw new UnexpectedValueException(anchor);
        }

        // Keeps the window on screen but lets it overhang each edge by its margin; with an
        // 800-wide pane, margin 10 and width 300, x is clamped to the range -10..510.
        if (anchor != WindowAnchor.OFF_SCREEN) {
          int inset = window.getMargin();
          location.x = Math.min(location.x, containerSize.width + inset - size.width);
          location.x = Math.max(-inset, location.x);
          location.y = Math.min(location.y, containerSize.height + inset - size.height);
          location.y = Math.max(-inset, location.y);
        }
        window.setBounds(location.x, location.y, size.width, size.height);
        window.validate();
      }
    }
    layeredPane.repaint();
  }

  /**
   * Searches from the top down, comparing each window's content by identity, and returns -1 when
   * the dialog is not stacked.
   */
  private int indexOf(@NotNull ActionDialog dialog) {
    if (dialog == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    for (int i = entries.size() - 1; i >= 0; i--) {
      MenuItemHolder d = entries.get(i);
      if (dialog == d.context.getContent())
        return i;
    }
    return -1;
  }

  /**
   * Checks whether specified dialog is already shown.
   *
   * @param dialog dialog to check
   */
  public final boolean contains(@NotNull ActionDialog dialog) {
    if (dialog == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    EdtCheck.check();
    return indexOf(dialog) != -1;
  }

  /**
   * Shows specified dialog and waits until it is closed.
   *
   * @param dialog dialog to show
   *
   * @return result code
   */
  public final int show(@NotNull ActionDialog dialog, @NotNull String title) {
    if (dialog == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (title == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");

    // A delay of -1 skips the animation, and the dialog is centered only if no other dialog is
    // open.
    return showWithDelay(dialog, title, -1, false);
  }

  public final int showWithDelay(@NotNull ActionDialog dialog,
                                 @NotNull String title,
                                 final int animationDelay,
                                 boolean centered)
  {
    if (dialog == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (title == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");

    EdtCheck.check();
    TooltipManager.getInstance().dismiss();
    {
      int n = entries.size();

      WindowAnchor anchor;
      {
        // The first dialog, or any dialog shown with centered set, is centered in the pane; the
        // others are placed relative to the current topmost window.
        if (centered || entries.isEmpty()) {
          anchor = WindowAnchor.CENTER;
        } else {
          anchor = WindowAnchor.RELATIVE;
        }
      }
      FloatingWindow parentWindow = n > 0 ? entries.get(n - 1).context : null;
      // Only runModal sets OFF_SCREEN, and only while a show delay is pending, so a dialog opened
      // during that delay is centered.
      if (parentWindow != null && parentWindow.getAnchor() == WindowAnchor.OFF_SCREEN) {
        // Parent is off screen, so center instead
        anchor = WindowAnchor.CENTER;
      }
      FloatingWindow window = new FloatingWindow(parentWindow, dialog, title);
      {
        window.setAnchor(anchor);

        // The window is horizontally centered on its parent, with its top at 0.382 of the parent's
        // height less the margin: a 400x300 parent, a 200-wide child and margin 10 give (100,
        // 104).
        if (anchor == WindowAnchor.RELATIVE) {
          if (parentWindow == null)
            Asserts.fail();
          Dimension parentSize = parentWindow.getPreferredSize();
          int x = (parentSize.width - window.getPreferredSize().width) / 2;
          int y = (int) (parentSize.height * 0.382 - window.getMargin());
          Point initialLocation = new Point(x, y);

          window.setRelativeLocation(initialLocation);
        }
      }
      return runModal(window, animationDelay);
    }
  }

  /**
   * Shows the dialog with its top-left at a point given in layered-pane coordinates, stacked on
   * whatever dialog is currently topmost.
   */
  public final int showAt(@NotNull ActionDialog dialog,
                          @NotNull String title,
                          @NotNull Point location,
                          final int animationDelay)
  {
    if (dialog == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (title == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    if (location == null)
      throw new IllegalArgumentException("Parameter 3 must not be null");

    EdtCheck.check();
    {
      final int n = entries.size();
      final FloatingWindow parentWindow = n > 0 ? entries.get(n - 1).context : null;
      FloatingWindow window = new FloatingWindow(parentWindow, dialog, title);
      {
        window.setAnchor(WindowAnchor.RELATIVE);
        {
          JLayeredPane layeredPane = host.getLayeredPane();
          // The point is stored in the parent window's coordinates, or the pane's when no dialog
          // is open, because relayout converts RELATIVE locations back from that same component.
          Point negativeLocation = SwingUtilities.convertPoint(layeredPane, location, parentWindow != null ? parentWindow : layeredPane);
          window.setRelativeLocation(negativeLocation);
        }
      }
      return runModal(window, animationDelay);
    }
  }

  /**
   * Pushes the window and blocks the caller, while still dispatching events, until close removes
   * its entry; then returns the content's result code.
   */
  private int runModal(@NotNull final FloatingWindow window, final int animationDelay) {
    if (window == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    EdtCheck.check();
    // Gives the dialog its host frame here; close sets it back to null.
    window.getContent().setContext(host);

    WindowAnchor animationAnchor = window.getAnchor();

    TooltipManager.getInstance().dismiss();
    final MenuItemHolder descriptor;
    {
      final JLayeredPane pane = host.getLayeredPane();
      // The current focus owner, or the pane when nothing has focus, is saved with the entry so
      // close can focus it again.
      Component focus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
      if (focus == null) focus = pane;
      final MenuEventPane eventPane = new MenuEventPane();
      // The root pane's initialDefaultButton client property is saved with the entry, and close
      // restores it as the default button.
      JButton initialDefaultButton = (JButton) pane.getRootPane().getClientProperty("initialDefaultButton");
      descriptor = new MenuItemHolder(focus, eventPane, window, initialDefaultButton);
      entries.add(descriptor);
      {
        // The event pane is added first, so the window, which takes the next free layer, sits
        // above it.
        OverlayPane overlay = host.getLayeredPanel();
        overlay.addLayer(eventPane);
        overlay.addLayer(window);
      }
    }
    updateMenuBar();
    Timer timer;
    {
      // With a positive delay the window waits off screen, and a one-shot timer restores its
      // anchor and lays it out after that many milliseconds; a zero or negative delay shows the
      // window at once.
      if (animationDelay > 0) {
        window.setAnchor(WindowAnchor.OFF_SCREEN);
        timer = new Timer(animationDelay, e -> {
          window.setAnchor(animationAnchor);
          relayout();
        });
        timer.setRepeats(false);
        timer.start();
      } else timer = null;
    }
    // Lays the window out now so it has bounds before the first pumped event.
    relayout();
    {
      // Pump events until the dialog is closed
      try {
        // Reflectively calls EventDispatchThread's pumpOneEventForFilters on the current thread,
        // dispatching one event per turn. The loop ends once close has removed this entry, so a
        // lower dialog's call returns only after every show call nested above it has returned.
        Class<?> propertiesCls = Class.forName("java.awt.EventDispatchThread");
        Method pumpOneEventPrivate = propertiesCls.getDeclaredMethod("pumpOneEventForFilters", int.class);
        pumpOneEventPrivate.setAccessible(true);
        final int ID = -1;
        while (entries.contains(descriptor)) {
          pumpOneEventPrivate.invoke(Thread.currentThread(), ID);
        }
      } catch (Throwable e) {
        throw new RuntimeException(e);
      }
    }
    // Stops the one-shot timer if the dialog closed before the delay ran out, so the timer does
    // not fire after the close.
    if (timer != null) {
      timer.stop();
    }
    {
      ActionDialog content = window.getContent();
      return content.getResultCode();
    }
  }

  /**
   * Hides specified dialog.
   *
   * @param dialog dialog to hide
   */
  public final void close(@NotNull ActionDialog dialog) {
    // Removes the dialog's entry and both of its layers; a dialog not on the stack raises a
    // RuntimeException that lists each stacked dialog by index.
    if (dialog == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    EdtCheck.check();
    // The dialog is detached from the host before anything else, including on the not-found path
    // below.
    dialog.setContext((AppFrame) null);
    TooltipManager.getInstance().dismiss();

    int j = indexOf(dialog);
    if (j == -1) {
      int n = entries.size();
      StringBuilder msg = new StringBuilder("no descriptor found for " + dialog + "\n");
      msg.append("descriptors.size()=").append(n).append('\n');
      for (int i = 0; i < n; i++) {
        MenuItemHolder d = entries.get(i);
        msg.append(i).append(" -> ").append(d.context.getContent()).append('\n');
      }

      throw new RuntimeException(msg.toString());
    }

    MenuItemHolder descriptor = entries.get(j);

    JLayeredPane pane = host.getLayeredPane();

    // Closing the topmost dialog also restores the saved default button and moves focus; closing a
    // dialog lower down only removes its layers.
    if (j == entries.size() - 1) {
      MenuItemHolder i = entries.remove(j);
      if (i != descriptor) {
        Asserts.fail();
      }
      Component componentToFocus = descriptor.component;
      // The saved component is set as the focus policy's forced component while the layers are
      // removed, and is reset to null at the end.
      FixedFocusTraversalPolicy.setForcedComponent(componentToFocus);

      {
        pane.remove(descriptor.context);
        pane.getRootPane().setDefaultButton(descriptor.button);
        pane.remove(descriptor.eventPane);
        pane.repaint();
        // Focus goes to the saved component if it is still showing inside an overlay pane,
        // otherwise to the new topmost dialog, otherwise to the host toolbar if there is one.
        if (componentToFocus.isShowing() && SwingUtil.getAncestor(OverlayPane.class, componentToFocus) != null) {
          SwingUtils.focusComponent(componentToFocus);
        } else if (entries.size() > 0) {
          SwingUtil.requestDefaultFocus(entries.get(entries.size() - 1).context.getContent());
        } else {
          JComponent toolbar = host.getToolbar();
          if (toolbar != null) {
            SwingUtil.requestDefaultFocus(toolbar);
          }
        }
      }

      FixedFocusTraversalPolicy.setForcedComponent(null);
    } else {
      MenuItemHolder i = entries.remove(j);
      if (i != descriptor) {
        Asserts.fail();
      }
      pane.remove(descriptor.context);
      pane.remove(descriptor.eventPane);
      pane.repaint();
    }

    // Re-enables the menus once the last dialog is gone.
    updateMenuBar();
  }
}
