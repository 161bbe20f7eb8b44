/*
 * Extends the scaled menu-item UI with menu behaviour. Mouse, drag and key handling come from
 * listener classes created in the factory methods, each given this UI. Opening a popup means
 * appending it to the MenuSelectionManager's selected path, which selectPath does, and the delayed
 * submenu timer uses it. The Alt-mnemonic binding lives in a WHEN_IN_FOCUSED_WINDOW input map that
 * updateMnemonic rebuilds.
 */
package com.alvero.ui.laf;

import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.MenuDragMouseListener;
import javax.swing.event.MenuKeyListener;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;

/**
 * UI of JMenu ("MenuUI"): paints like a menu item and opens the menu's popup on click, on hover
 * (after the menu's delay for submenus), on drag and on its mnemonic.
 */
public final class MenuUi extends ScaledMenuItemUI {
  /**
   * Menu.crossMenuMnemonic: when set, a menu's mnemonic works while another menu's popup is open.
   */
  static boolean popupGuard = true;

  /**
   * Typed as JMenuItem but always a JMenu, since the only constructor takes one; methods cast it
   * back.
   */
  final JMenuItem component;
  private PropertyChangeListener mnemonicListener;
  private Timer openTimer;

  /**
   * Swing calls this factory to create the delegate; a null component is rejected, and a non-JMenu
   * fails the cast.
   */
  public static ComponentUI createUI(JComponent c) {
    if (c == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return new MenuUi((JMenu) c);
  }

  MenuUi(JMenu menu) {
    super(menu);
    component = menu;
  }

  /**
   * The popup at the end of the current selection path, or null when no menu is open.
   */
  static JPopupMenu currentPopup() {
    MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
    // Scanning from the end finds the innermost popup; for a path of bar, menu, popup, submenu,
    // popup, it returns the second popup.
    for (int i = path.length - 1; i >= 0; i--) {
      if (path[i] instanceof JPopupMenu) {
        return (JPopupMenu) path[i];
      }
    }
    return null;
  }

  /**
   * Selects the path with the popup appended, which opens the popup.
   */
  static void selectPath(MenuElement[] path, JPopupMenu popup) {
    // A new array one element longer is built, so the caller's path array stays unchanged.
    MenuElement[] newPath = new MenuElement[path.length + 1];
    System.arraycopy(path, 0, newPath, 0, path.length);
    newPath[path.length] = popup;
    MenuSelectionManager.defaultManager().setSelectedPath(newPath);
  }

  /** A menu in the menu bar keeps its preferred size instead of stretching along the bar. */
  @Override
  public Dimension getMaximumSize(JComponent c) {
    return ((JMenu) component).isTopLevelMenu() ? c.getPreferredSize() : super.getMaximumSize(c);
  }

  @Override
  protected String getPropertyPrefix() {
    return "Menu";
  }

  @Override
  protected void installDefaults() {
    super.installDefaults();
    // The flag is static, so each installation overwrites it for every MenuUi.
    popupGuard = UIManager.getBoolean("Menu.crossMenuMnemonic");
    ((JMenu) component).setDelay(200);
  }

  @Override
  protected void installListeners() {
    super.installListeners();
    mnemonicListener = new MnemonicChangeListener(this);
    component.addPropertyChangeListener(mnemonicListener);
  }

  @Override
  protected void uninstallListeners() {
    super.uninstallListeners();
    // Removed here so an uninstalled UI no longer reacts to the menu's property changes.
    component.removePropertyChangeListener(mnemonicListener);
    mnemonicListener = null;
  }

  @Override
  protected void installKeyboardActions() {
    super.installKeyboardActions();
    // Adds the Alt-mnemonic binding once the base keyboard actions are in place.
    updateMnemonic();
  }

  @Override
  protected MouseInputListener createMouseInputListener(JComponent c) {
    return new MenuMouseListener(this);
  }

  @Override
  protected MenuDragMouseListener createMenuDragMouseListener(JComponent c) {
    return new SubmenuDragListener(this);
  }

  @Override
  protected MenuKeyListener createMenuKeyListener(JComponent c) {
    return new MnemonicNavigator(this);
  }

  @Override
  public ActionMap createActionMap() {
    ActionMap map = super.createActionMap();
    // selectMenu is the action name that updateMnemonic binds to the Alt keystroke; it is added on
    // top of the superclass's map.
    map.put("selectMenu", new MenuAction((JMenu) component, true));
    return map;
  }

  /**
   * Binds Alt plus the mnemonic to open the menu; a menu without a mnemonic gets no binding.
   */
  void updateMnemonic() {
    int mnemonic = component.getModel().getMnemonic();
    // The window-level map is created and registered once, then reused; clearing it drops the
    // binding for any earlier mnemonic.
    if (inputMap == null) {
      inputMap = createInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
      SwingUtilities.replaceUIInputMap(component, JComponent.WHEN_IN_FOCUSED_WINDOW, inputMap);
    }
    inputMap.clear();
    if (mnemonic != 0) {
      // For example, a mnemonic of KeyEvent.VK_F binds Alt+F to selectMenu.
      inputMap.put(KeyStroke.getKeyStroke(mnemonic, InputEvent.ALT_DOWN_MASK), "selectMenu");
    }
  }

  /**
   * Opens the submenu's popup after the menu's delay, if the selection still ends at the menu then.
   */
  void openSubmenu(JMenu menu) {
    // Stopping the previous timer means only the latest request can open a popup; passing quickly
    // over two submenus opens just the second.
    if (openTimer != null) {
      openTimer.stop();
    }
    openTimer = new Timer(menu.getDelay(), e -> {
      MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
      // If the selection has moved to another element by then, the popup stays closed.
      if (path.length > 0 && path[path.length - 1] == menu) {
        selectPath(path, menu.getPopupMenu());
      }
    });
    // One-shot, so each request opens the popup at most once.
    openTimer.setRepeats(false);
    openTimer.start();
  }
}
