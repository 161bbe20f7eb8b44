/*
 * Icon-only toolbar button that paints itself from an ActionItem and can open a hover popup for
 * actions that implement AlignableComponent. Its listeners share static state across every button:
 * the one open popup with its action, and a single pending runnable run by a non-repeating 250 ms
 * Swing timer. Delayed show and hide both go through schedulePending, and every close goes through
 * hidePopup, which checks it is on the event dispatch thread. The action's property listener is
 * attached only while the button is displayable.
 */
package com.alvero.n.actions;

import com.alvero.report.UsageStatistics;
import com.alvero.ui.IconCache;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwitchableColor;
import com.alvero.n.binding.ContextFactory;
import com.alvero.n.binding.UiContext;
import com.alvero.ui.laf.LookAndFeel2;
import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.laf.PaletteDefaults;
import com.alvero.ui.laf.RestoringGraphics2D;
import com.alvero.n.menu.AppFrame;
import com.alvero.n.tooltip.TooltipAnchor;
import com.alvero.n.tooltip.TooltipManager;
import com.alvero.util.Asserts;
import com.alvero.util.EdtCheck;
import com.alvero.util.Assertions;
import com.alvero.util.UnexpectedValueException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class ToolbarButton extends JComponent {
  public static final String PAINT_BORDER_PROPERTY = "toolbarButton.paintBorder";

  /**
   * Used for preferred and minimum size when the action gives no ICON_SIZE_KEY value.
   */
  private static final Dimension BUTTON_SIZE = new Dimension(22, 22);
  private static final int CORNER_RADIUS = 6;

  final ActionItem action;

  private final ButtonPropertyListener propertyListener;

  private boolean pressed;
  private boolean hovered;

  public ToolbarButton(@NotNull ActionItem action) {
    this.action = action;
    propertyListener = new ButtonPropertyListener(this);
    setFocusable(false);
    // Two mouse listeners are added: ButtonMouseHandler for clicks and visuals,
    // ButtonMouseListener for popup show and hide timing.
    addMouseListener(new ButtonMouseHandler(this));

    Dimension buttonSize = Assertions.orDefault(action.getIconSize(), BUTTON_SIZE);
    setPreferredSize(buttonSize);
    setMinimumSize(buttonSize);

    TooltipManager tooltipManager = TooltipManager.getInstance();
    tooltipManager.setTooltipText(this, getTooltipText());
    tooltipManager.setTooltipAnchor(this, (TooltipAnchor)action.getValue(ActionItem.TOOLTIP_POSITION_KEY));

    addMouseListener(new ButtonMouseListener(this));
    addAncestorListener(new AncestorRemovalListener(this));
  }

  public final boolean getPressed() {
    return pressed;
  }

  /**
   * Repaints only on a real change; setHovered follows the same rule.
   */
  public final void setPressed(boolean pressedNew) {
    if (pressed == pressedNew) return;

    pressed = pressedNew;
    repaint();
  }

  public final boolean getHovered() {
    return hovered;
  }

  public final void setHovered(boolean hoveredNew) {
    if (hovered == hoveredNew) return;

    hovered = hoveredNew;
    repaint();
  }

  /**
   * Popup exit tracking needs every descendant, because AWT delivers mouse events to the deepest
   * component under the pointer rather than to the panel.
   */
  private static void addListenerRecursively(@NotNull Component component, MouseListener listener) {
    component.addMouseListener(listener);

    if (component instanceof Container) {
      Container container = (Container)component;

      for (int i = 0; i < container.getComponentCount(); i++) {
        Component subComponent = container.getComponent(i);
        addListenerRecursively(subComponent, listener);
      }
    }
  }

  public void showPopup() {
    // Nothing opens while the button is off screen, while its own action runs, or when the open
    // popup already belongs to this action.
    if (!isShowing()) {
      return;
    }

    if (actionRunning) {
      return;
    }

    if (currentPopup != null) {
      if (currentAction == null) Asserts.fail();
      if (currentAction == action) return;
    }

    // A popup from another button is closed before a new one is built; actions that are not
    // AlignableComponent get no popup.
    hidePopup();

    if (!(action instanceof AlignableComponent)) return;

    AlignableComponent alignment = (AlignableComponent)action;
    JComponent content = alignment.getComponent();

    JComponent panel = new JPanel(new BorderLayout());
    panel.setBorder(BorderFactory.createLineBorder(LafTheme.PALETTE_DEFAULTS.paletteDarkest));
    panel.add(content);

    // Escape closes the popup from anywhere in the focused window.
    panel.registerKeyboardAction(
      evt -> {
        hidePopup();
      },
      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
      JComponent.WHEN_IN_FOCUSED_WINDOW
    );

    // Enter inside the popup runs the action like a left click: refresh, skip when disabled, close
    // the popup, then perform under actionRunning.
    panel.registerKeyboardAction(
      evt -> {
        UiContext uiCtx = ContextFactory.current().getContext();
        action.beforeAction(uiCtx);
        if (!action.isEnabled()) return;

        hidePopup();

        actionRunning = true;
        try {
          UsageStatistics.current().recordUsage(action);
          action.performAction(uiCtx);
        } finally {
          actionRunning = false;
        }
      },
      KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
      JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
    );

    AppFrame appFrame = SwingUtil.getAncestor(AppFrame.class, this);
    if (appFrame == null) Asserts.fail();

    JLayeredPane layeredPane = appFrame.getLayeredPane();
    // Anchor is the button's bottom-left corner, converted to layered pane coordinates.
    Point buttonOrigin = SwingUtilities.convertPoint(this, 0, getHeight(), layeredPane);

    Dimension contentSize = panel.getPreferredSize();

    Rectangle bounds;
    Alignment alignmentValue = alignment.getAlignment();
    // LEFT lines up left edges; CENTER centers over the button, e.g. a 22-pixel button and
    // 100-pixel content give an x offset of (22 - 100) / 2 = -39. Any other value throws.
    if (alignmentValue == Alignment.LEFT) {
      bounds = new Rectangle(buttonOrigin.x, buttonOrigin.y, contentSize.width, contentSize.height);
    } else if (alignmentValue == Alignment.CENTER) {
      bounds = new Rectangle(
        buttonOrigin.x + (getWidth() - contentSize.width) / 2,
        buttonOrigin.y,
        contentSize.width, contentSize.height
      );
    } else {
      throw new UnexpectedValueException(alignmentValue);
    }

    // Overflowing the right edge switches to right-aligned with the button when that keeps x at 0
    // or more.
    if (bounds.x + bounds.width > layeredPane.getWidth() && buttonOrigin.x + getWidth() - contentSize.width >= 0) {
      bounds.x = buttonOrigin.x + getWidth() - contentSize.width;
    }

    // Still off the left edge: fall back to the button's left edge if the content fits from there.
    if (bounds.x < 0 && buttonOrigin.x + bounds.width < layeredPane.getWidth()) {
      bounds.x = buttonOrigin.x;
    }

    panel.setBounds(bounds);
    appFrame.getLayeredPanel().add(panel);
    layeredPane.repaint(bounds);

    // currentPopup and currentAction are set together here and cleared together in hidePopup.
    addListenerRecursively(panel, new PopupExitListener(this));
    currentPopup = panel;
    currentAction = action;
  }

  private static void hidePopup() {
    // Does nothing when no popup is open; the popup is expected to still have a parent.
    EdtCheck.check();

    if (currentPopup == null) return;

    Container parent = currentPopup.getParent();
    if (parent == null) Asserts.fail();

    parent.remove(currentPopup);
    parent.revalidate();
    parent.repaint();
    currentPopup = null;
    currentAction = null;
    // Also drops any pending runnable, so a scheduled show or hide cannot run after the close.
    clearPending();
  }

  @Override
  public void addNotify() {
    super.addNotify();
    // Registered only while displayable and removed in removeNotify, so a detached button stops
    // receiving action changes.
    action.addPropertyChangeListener(propertyListener);
  }

  @Override
  public void removeNotify() {
    action.removePropertyChangeListener(propertyListener);
    super.removeNotify();
  }

  private Color getBackgroundColor() {
    // Null means no fill. Disabled: none. Hovered: medium when pressed by mouse or action flag,
    // else light. Not hovered: light when pressed, else none.
    if (!action.isEnabled()) return null;

    PaletteDefaults palette = LafTheme.PALETTE_DEFAULTS;

    if (hovered) {
      return pressed || action.isPressed() ? palette.paletteMedium : palette.paletteLight;
    } else {
      return pressed || action.isPressed() ? palette.paletteLight : null;
    }
  }

  @Override
  protected void paintComponent(@NotNull Graphics g) {
    RestoringGraphics2D g2d = new RestoringGraphics2D(g);
    try {
      g2d.getAntialiasHint();

      Color backgroundColor = getBackgroundColor();
      // The rounded fill is skipped under the SYSTEM_COLORS look and feel.
      if (backgroundColor != null && LookAndFeel2.current() != LookAndFeel2.SYSTEM_COLORS) {
        g2d.setColor(backgroundColor);
        g2d.fillRoundRect(0, 0, getWidth(), getHeight(), CORNER_RADIUS, CORNER_RADIUS);
      }

      if (isBorderPainted()) {
        // The border appears only for an enabled button that is hovered or pressed.
        SwitchableColor borderColor = action.isEnabled() && (hovered || pressed) ? LafTheme.PALETTE_DEFAULTS.paletteDarkest : null;
        if (borderColor != null) {
          g2d.setColor(borderColor);
          g2d.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, CORNER_RADIUS, CORNER_RADIUS);
        }
      }

      Icon icon = action.getSmallIcon();

      Icon selectedIcon;

      // Disabled actions paint IconCache's disabled form of the icon; no icon paints nothing.
      if (icon != null) {
        if (action.isEnabled()) {
          selectedIcon = icon;
        } else {
          selectedIcon = IconCache.getDisabledIcon(icon);
        }
      } else {
        selectedIcon = null;
      }

      if (selectedIcon != null) {
        // Centered: a 16-pixel icon in a 22-pixel button is drawn at offset (22 - 16) / 2 = 3.
        selectedIcon.paintIcon(
          null, g,
          (getWidth() - selectedIcon.getIconWidth()) / 2,
          (getHeight() - selectedIcon.getIconHeight()) / 2
        );
      }
    } finally {
      // Runs even if painting throws, so graphics settings are always restored.
      g2d.restore();
    }
  }

  @Nullable
  final String getTooltipText() {
    // Null when the action has no name; otherwise the name, followed by two spaces and the
    // accelerator text in parentheses when an accelerator is set.
    StringBuilder sb = new StringBuilder();

    String name = action.getName2();
    if (name != null) {
      sb.append(name);
    } else {
      return null;
    }

    KeyStroke acceleratorKey = action.getAcceleratorKey();
    if (acceleratorKey != null) {
      sb.append("  (").append(SwingUtils.keyStrokeToString(acceleratorKey)).append(')');
    }

    return sb.toString();
  }

  // this timer and its pending runnable are shared by all toolbar buttons;
  // scheduling a new runnable replaces the pending one
  static Runnable pendingAction;
  /**
   * Fires once after 250 ms; setRepeats(false) is applied in the static block below.
   */
  private static final Timer tooltipTimer = new Timer(250, new TooltipTimerListener());

  /**
   * Replaces any pending runnable and restarts the delay from zero.
   */
  private static void schedulePending(@NotNull Runnable runnable) {
    clearPending();
    pendingAction = runnable;
    tooltipTimer.start();
  }

  private static void clearPending() {
    pendingAction = null;
    tooltipTimer.stop();
  }

  @Nullable
  static JComponent currentPopup;
  /**
   * Action whose popup is open, kept in step with currentPopup.
   */
  private static ActionItem currentAction;

  /**
   * Set by ButtonMouseHandler and by the popup's Enter handler while performAction runs; showPopup
   * returns early while it is true.
   */
  boolean actionRunning;

  static {
    tooltipTimer.setRepeats(false);
  }

  static void scheduleHideOnExit(@NotNull MouseEvent evt) {
    // With any of the three mouse buttons held, no hide is scheduled, so dragging out of the
    // button or popup keeps it open.
    int buttonMask = MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.BUTTON2_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK;
    if ((evt.getModifiersEx() & buttonMask) == 0) {
      schedulePending(
        () -> {
          // The hide is skipped if FailureFlag is set by the time the timer fires.
          if (FailureFlag.get() != null) {
            return;
          }

          hidePopup();
        }
      );
    }
  }

  private boolean isBorderPainted() {
    Boolean paintBorder = (Boolean)action.getValue(PAINT_BORDER_PROPERTY);
    // Absent counts as true: the border is painted unless the action sets the property to false.
    return paintBorder == null || paintBorder;
  }

  /**
   * Package entry points through which the listener classes reach the private static helpers.
   */
  static void scheduleAction(Runnable action) {
    schedulePending(action);
  }

  static void dismissPopup() {
    hidePopup();
  }

  static void cancelPending() {
    clearPending();
  }
}
