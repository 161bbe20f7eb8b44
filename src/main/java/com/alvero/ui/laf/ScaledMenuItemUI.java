/*
 * Renders a Swing menu item and wires it up. installUI applies UIManager defaults, the HTML
 * renderer, listeners and an accelerator binding, and uninstallUI removes them in the same order.
 * getPreferredSize and paint use the same spacing helpers, so the icon column, text, accelerator
 * and submenu arrow land at matching offsets taken from LafTheme.MENU_BAR. Sibling items share the
 * icon column width through a client property on the parent container, which lines up text within
 * one popup. getPath and clickAndClearPath build the menu selection path ending at this item and
 * fire the item's click after clearing the selection.
 */
package com.alvero.ui.laf;

import com.alvero.ui.GraphicsUtils;
import com.alvero.ui.SwingUtils;
import com.alvero.util.Asserts;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.beans.PropertyChangeListener;

import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MenuDragMouseListener;
import javax.swing.event.MenuKeyListener;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ActionMapUIResource;
import javax.swing.plaf.ComponentInputMapUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.MenuItemUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

public class ScaledMenuItemUI
	extends MenuItemUI
{
	/**
	 * The single item this delegate serves; createUI builds a new delegate for each component, so
	 * per-item state lives in these fields.
	 */
	protected final JMenuItem menuItem;
	protected MouseInputListener mouseListener;
	protected MenuDragMouseListener menuDragListener;
	protected MenuKeyListener menuKeyListener;
	private PropertyChangeListener propertyListener;
	/**
	 * Accelerator input map. updateAccelerator creates it lazily, and only when the item has an
	 * accelerator; uninstallKeyboardActions sets it back to null.
	 */
	InputMap inputMap;
	/**
	 * Private identity keys for client properties stored on the parent container; as fresh Objects
	 * they cannot clash with other keys. iconWidthKey holds the widest icon column computed among
	 * sibling items.
	 */
	private static final Object selectionKey = new Object();
	private static final Object menuItemKey = new Object();
	private static final Object iconWidthKey = new Object();

	/**
	 * The cast means installing this delegate on anything other than a JMenuItem fails with
	 * ClassCastException.
	 */
	public static ComponentUI createUI(JComponent c) {
		if (c == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		return new ScaledMenuItemUI((JMenuItem)c);
	}

	protected ScaledMenuItemUI(JMenuItem menuItem) {
		if (menuItem == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		this.menuItem = menuItem;
	}

	/**
	 * Order matters: defaults set the font and margins before anything is measured, and the action
	 * map is replaced before updateAccelerator binds keys to its doClick action.
	 */
	public final void installUI(JComponent c) {
		installDefaults();
		updateHtmlRenderer(menuItem);
		installListeners();
		installKeyboardActions();
	}

	protected void installDefaults() {
		String prefix = getPropertyPrefix();
		menuItem.setOpaque(true);
		// Only a null margin or one supplied by the look and feel is replaced, so a margin set by
		// application code survives a look-and-feel switch.
		if (menuItem.getMargin() == null || menuItem.getMargin() instanceof UIResource) {
			menuItem.setMargin(UIManager.getInsets(prefix + ".margin"));
		}
		LookAndFeel.installBorder(menuItem, prefix + ".border");
		LookAndFeel.installColorsAndFont(menuItem, prefix + ".background", prefix + ".foreground", prefix + ".font");
	}

	protected final void updateHtmlRenderer(JMenuItem menuItem) {
		BasicHTML.updateRenderer(menuItem, menuItem.getText());
	}

	protected String getPropertyPrefix() {
		String prefix = "MenuItem";
		return prefix;
	}

	protected void installListeners() {
		if ((mouseListener = createMouseInputListener(menuItem)) != null) {
			menuItem.addMouseListener(mouseListener);
			menuItem.addMouseMotionListener(mouseListener);
		}
		if ((menuDragListener = createMenuDragMouseListener(menuItem)) != null)
			menuItem.addMenuDragMouseListener(menuDragListener);
		if ((menuKeyListener = createMenuKeyListener(menuItem)) != null)
			menuItem.addMenuKeyListener(menuKeyListener);
		if ((propertyListener = createPropertyChangeListener()) != null)
			menuItem.addPropertyChangeListener(propertyListener);
	}

	protected void installKeyboardActions() {
		ActionMap am = getActionMap();
		SwingUtilities.replaceUIActionMap(menuItem, am);
		updateAccelerator();
	}

	/**
	 * The UI action map is always removed, but the focused-window input map is removed only if
	 * updateAccelerator created one.
	 */
	protected final void uninstallKeyboardActions() {
		SwingUtilities.replaceUIActionMap(menuItem, null);
		if (inputMap != null) {
			SwingUtilities.replaceUIInputMap(menuItem, JComponent.WHEN_IN_FOCUSED_WINDOW, null);
			inputMap = null;
		}
	}

	public final void uninstallUI(JComponent c) {
		uninstallDefaults();
		clearHtmlRenderer(menuItem);
		uninstallListeners();
		uninstallKeyboardActions();
		Container con = menuItem.getParent();
		// Top-level menus sit in the menu bar, so their parent's properties are left alone; for
		// other items the parent's stored selection and menu item entries are cleared.
		if (con instanceof JComponent && (!(menuItem instanceof JMenu) || !((JMenu)menuItem).isTopLevelMenu())) {
			JComponent cmp = (JComponent)con;
			cmp.putClientProperty(menuItemKey, null);
			cmp.putClientProperty(selectionKey, null);
		}
	}

	protected void uninstallDefaults() {
		LookAndFeel.uninstallBorder(menuItem);
		// Resetting a look-and-feel margin to null lets the next installDefaults install a fresh
		// one, while margins set by the application stay.
		if (menuItem.getMargin() instanceof UIResource) {
			menuItem.setMargin(null);
		}
	}

	protected final void clearHtmlRenderer(JMenuItem menuItem) {
		BasicHTML.updateRenderer(menuItem, "");
	}

	protected void uninstallListeners() {
		if (mouseListener != null) {
			menuItem.removeMouseListener(mouseListener);
			menuItem.removeMouseMotionListener(mouseListener);
		}
		if (menuDragListener != null)
			menuItem.removeMenuDragMouseListener(menuDragListener);
		if (menuKeyListener != null)
			menuItem.removeMenuKeyListener(menuKeyListener);
		if (propertyListener != null)
			menuItem.removePropertyChangeListener(propertyListener);

		// Nulling the fields after removal means a second uninstall removes nothing and a later
		// install starts from scratch.
		mouseListener = null;
		menuDragListener = null;
		menuKeyListener = null;
		propertyListener = null;
	}

	protected MouseInputListener createMouseInputListener(JComponent c) {
		return new MenuItemMouseListener(this);
	}

	protected MenuDragMouseListener createMenuDragMouseListener(JComponent c) {
		return new MenuDragReleaseListener(this);
	}

	protected MenuKeyListener createMenuKeyListener(JComponent c) {
		return new MnemonicTypedListener(this);
	}

	private PropertyChangeListener createPropertyChangeListener() {
		return new MenuItemPropertyListener(this);
	}

	/**
	 * A map registered in UIManager under prefix.actionMap wins; otherwise each call builds a new
	 * map holding only the doClick action.
	 */
	public ActionMap getActionMap() {
		String prefix = getPropertyPrefix();
		ActionMap map = (ActionMap)(UIManager.get(prefix + ".actionMap"));

		if (map == null) {
			map = createActionMap();
		}
		return map;
	}

	public ActionMap createActionMap() {
		ActionMap map = new ActionMapUIResource();
		map.put("doClick", new MenuItemClicker());
		return map;
	}

	/**
	 * Only the focused-window condition gets a map; every other condition yields null.
	 */
	public final InputMap createInputMap(int condition) {
		if (condition == JComponent.WHEN_IN_FOCUSED_WINDOW) {
			return new ComponentInputMapUIResource(menuItem);
		}
		return null;
	}

	/**
	 * Rebinds from scratch by clearing the old map first, so a removed accelerator leaves an empty
	 * map installed and a changed one drops its old key. Example: changing Ctrl+S to Ctrl+D clears
	 * Ctrl+S, then maps Ctrl+D to doClick.
	 */
	public final void updateAccelerator() {
		KeyStroke menuKey = menuItem.getAccelerator();
		if (inputMap != null) {
			inputMap.clear();
		}
		if (menuKey != null) {
			if (inputMap == null) {
				inputMap = createInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
				SwingUtilities.replaceUIInputMap(menuItem, JComponent.WHEN_IN_FOCUSED_WINDOW, inputMap);
			}
			inputMap.put(menuKey, "doClick");
		}
	}

	/**
	 * Returns null unless the text is rendered as HTML. In that case it narrows the preferred
	 * width by the HTML view's slack: a preferred width of 200 with view spans of 150 preferred
	 * and 100 minimum gives 150. The compound assignment truncates the float result back to int.
	 */
	public final Dimension getMinimumSize(JComponent c) {
		Dimension d = null;
		View v = (View)(c.getClientProperty(BasicHTML.propertyKey));

		if (v != null) {
			d = getPreferredSize(c);
			float view = v.getPreferredSpan(View.X_AXIS);
			float cmp = v.getMinimumSpan(View.X_AXIS);
			d.width -= (view - cmp);
		}
		return d;
	}

	/**
	 * Width sums the insets, icon column, left gap, text and right gap, then adds the accelerator
	 * and arrow when present. Height is the font height plus 4 plus the top and bottom insets;
	 * font height 16 with insets 2 and 2 gives 24. These terms must stay in step with the offsets
	 * paint uses.
	 */
	public final Dimension getPreferredSize(JComponent c) {
		int staticWidth = 0;
		int staticHeight = 0;

		FontMetrics fm = menuItem.getFontMetrics(menuItem.getFont());
		// text height with 2 pixels of padding above and below
		staticHeight += fm.getHeight() + 2 + 2;

		Insets menuItemMargin = menuItem.getInsets();
		staticWidth += menuItemMargin.left + menuItemMargin.right;
		staticHeight += menuItemMargin.top + menuItemMargin.bottom;


		int textWidth = 0;
		int textHeight = 0;
		String acceleratorText = null;
		MenuBarTheme theme = LafTheme.MENU_BAR;
		int iconSpace = getIconSpace();
		int leftSpacing = getLeftSpacing();
		String itemName = menuItem.getText();

		textWidth += iconSpace + leftSpacing +
					 SwingUtilities.computeStringWidth(fm, itemName) +
					 getRightSpacing();

		acceleratorText = getAcceleratorText();
		// The accelerator is measured with the theme's accelerator font, not the item font, just
		// as paint measures it.
		if (acceleratorText != null) {
			Insets insets = theme.acceleratorInsets;
			textWidth += insets.left + insets.right;

			FontMetrics fmA = menuItem.getFontMetrics(theme.acceleratorFont);
			textWidth += SwingUtilities.computeStringWidth(fmA, acceleratorText);
		}

		if (hasSubmenuArrow()) {
			Insets margins = theme.arrowInsets;
			Icon arrowIcon = theme.arrowIcon;
			textWidth += margins.left + arrowIcon.getIconWidth() + margins.right;
		}

		return new Dimension(staticWidth + textWidth, staticHeight + textHeight);
	}

	/**
	 * Returning null lets JComponent fall back to its default maximum size.
	 */
	public Dimension getMaximumSize(JComponent c) {
		return null;
	}

	private boolean isTopLevelMenu2() {
		return menuItem instanceof JMenu && ((JMenu)menuItem).isTopLevelMenu();
	}

	/**
	 * Top-level menus use the theme's top-level inset. Items with a check icon or a non-empty icon
	 * column get a fixed 10-pixel gap after it. All other items use the theme's text inset.
	 */
	private int getLeftSpacing() {
		MenuBarTheme theme = LafTheme.MENU_BAR;
		if (isTopLevelMenu2()) {
			return theme.topLevelInsets.left;
		}
		// gap between the icon area and the text
		if (getCheckIcon() != null) {
			return 10;
		}
		if (getIconSpace() > 0) {
			return 10;
		}
		return theme.textInsets.left;
	}

	private int getRightSpacing() {
		MenuBarTheme theme = LafTheme.MENU_BAR;
		if (isTopLevelMenu2()) {
			return theme.topLevelInsets.right;
		}
		return theme.textInsets.left;
	}

	private String getAcceleratorText() {
		KeyStroke accelerator = menuItem.getAccelerator();
		return accelerator != null ? SwingUtils.keyStrokeToString(accelerator) : null;
	}

	/**
	 * Paints directly, skipping ComponentUI.update's own opaque background fill, because
	 * paintBackground chooses between the highlight and normal colors itself.
	 */
	public final void update(Graphics g, JComponent c) {
		paint(g, c);
	}

	public final void paint(Graphics gOrig, JComponent c) {
		if (gOrig == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (c == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}

		// All drawing goes through this wrapper, and the outer finally calls its restore even if
		// painting throws.
		RestoringGraphics2D g = new RestoringGraphics2D(gOrig);
		try {
			paintBackground(g);

			int iconSpace = getIconSpace();
			Insets menuItemMargin = menuItem.getInsets();
			int menuWidth = menuItemMargin.left;
			MenuBarTheme theme = LafTheme.MENU_BAR;

			Icon checkIcon = getCheckIcon();
			if (checkIcon != null) {
				int checkIconWidth = checkIcon.getIconWidth();
				int checkIconHeight = checkIcon.getIconHeight();
				// Right-aligns the icon inside the icon column. With left inset 4, column 24, icon
				// width 16 and right inset 2, x = 4 + 24 - 16 - 2 = 10. The y value centers the
				// icon, with + 0.5 rounding half up.
				checkIcon.paintIcon(menuItem, g, menuWidth + iconSpace - checkIconWidth - theme.iconInsets.right,
														(int)((menuItem.getHeight() - checkIconHeight) / 2.0 + 0.5));
			}

			// From here menuWidth is the text's left x, the same sum getPreferredSize counts.
			menuWidth += iconSpace + getLeftSpacing();
			FontMetrics fm = menuItem.getFontMetrics(menuItem.getFont());
			int itemHeight = menuItem.getHeight();

			g.setFont(menuItem.getFont());
			g.setColor(getTextColor());
			// The baseline centers the text and then moves down one pixel. With height 24, font
			// height 16, descent 4 and ascent 12: (24 - 16 - 4) / 2 + 12 + 0.5 = 14.5, truncated
			// to 14, plus 1 gives 15.
			GraphicsUtils.drawString(menuItem, g, menuItem.getText(), menuItem.getDisplayedMnemonicIndex(),
															 menuWidth,
															 (int)((itemHeight - fm.getHeight() - fm.getDescent()) / 2.0 + fm.getAscent() +
																		 0.5) + 1);

			String acceleratorText = getAcceleratorText();
			if (acceleratorText != null) {
				// accelTextRight is really the accelerator's left x, chosen so the text ends at
				// the right inset. With item width 200, right inset 10 and text width 40 it is
				// 150, and the rounded backdrop spans x 147 to 193 and is 2 pixels taller than the
				// font.
				int rightMargin = menuItem.getWidth() - theme.acceleratorInsets.right;
				FontMetrics fmAccel = menuItem.getFontMetrics(theme.acceleratorFont);
				int width = SwingUtilities.computeStringWidth(fmAccel, acceleratorText);
				int accelTextRight = rightMargin - width;

				try {
					g.getAntialiasHint();
					g.setColor(theme.acceleratorBackground);
					int gap = 3;
					int pad = 2;
					g.fillRoundRect(accelTextRight - gap,
													(int)((itemHeight - fmAccel.getHeight() - pad) / 2.0 + 0.5),
													width + gap*2,
													fmAccel.getHeight() + pad,
													4, 4);
				} finally {
					g.restore();
				}

				g.setFont(theme.acceleratorFont);
				g.setColor(getTextColor());
				GraphicsUtils.drawString(menuItem, g, acceleratorText, -1, accelTextRight,
																 (int)((itemHeight - fmAccel.getHeight()) / 2.0 +
																			 fmAccel.getAscent() + 0.5));
			}

			if (hasSubmenuArrow()) {
				Icon rightArrow = theme.arrowIcon;
				int arrowWidth = rightArrow.getIconWidth();
				// The arrow is right-aligned against arrowInsets.right and centered vertically
				// with the same half-up rounding.
				int arrowXOff = menuItem.getWidth() - arrowWidth - theme.arrowInsets.right;
				int arrowYOff = (int)((menuItem.getHeight() - rightArrow.getIconHeight()) / 2.0 + 0.5);
				rightArrow.paintIcon(menuItem, g, arrowXOff, arrowYOff);
			}
		} finally {
			g.restore();
		}
	}

	/**
	 * A JMenu counts as highlighted while selected; other items count as highlighted while armed.
	 */
	private boolean isHighlighted() {
		if (menuItem instanceof JMenu) {
			return menuItem.isSelected();
		}
		return menuItem.isArmed();
	}

	private boolean hasSubmenuArrow() {
		return menuItem instanceof JMenu && !isTopLevelMenu2();
	}

	/**
	 * Precedence: no icon for top-level menus, then the item's own icon (its disabled icon when
	 * disabled), then the theme's check-box or radio icon by item type, otherwise null.
	 */
	private Icon getCheckIcon() {
		if (isTopLevelMenu2()) {
			return null;
		}

		Icon rv = menuItem.getIcon();
		if (rv != null) {
			if (menuItem.isEnabled()) {
				return rv;
			} else {
				rv = menuItem.getDisabledIcon();
				if (rv == null) {
					Asserts.fail();
				}
				return rv;
			}
		}

		if (menuItem instanceof JCheckBoxMenuItem) {
			return LafTheme.CHECK_BOX.checkIcon;
		} else if (menuItem instanceof JRadioButtonMenuItem) {
			return LafTheme.RADIO_BUTTON.icon;
		} else {
			return null;
		}
	}

	/**
	 * Returns the icon column width shared by siblings: the parent's cached value, widened to this
	 * item's icon plus insets when that is larger, then written back. Because of the max the cache
	 * only grows; siblings needing 20 and 28 leave 28 stored. The parent must be a JComponent, and
	 * top-level menus have no column.
	 */
	private int getIconSpace() {
		if (isTopLevelMenu2()) {
			return 0;
		}

		JComponent parent = (JComponent)menuItem.getParent();
		if (parent == null) {
			Asserts.fail();
		}
		Integer x = (Integer)parent.getClientProperty(iconWidthKey);
		int rv = x != null ? x : 0;

		Icon icon = getCheckIcon();
		if (icon != null) {
			Insets insets = LafTheme.MENU_BAR.iconInsets;
			rv = Math.max(insets.left + icon.getIconWidth() + insets.right, rv);
			parent.putClientProperty(iconWidthKey, rv);
		}
		return rv;
	}

	/**
	 * Throws IllegalStateException when the chosen theme color is null rather than painting with
	 * no color.
	 */
	private Color getTextColor() {
		MenuBarTheme theme = LafTheme.MENU_BAR;
		Color foreground;
		if (menuItem.isEnabled()) {
			foreground = isHighlighted() ? theme.selectionForeground : theme.foreground;
			if (foreground != null) {
				return foreground;
			}
		} else {
			Color background = theme.disabledForeground;
			if (background != null) {
				return background;
			}
		}
		throw new IllegalStateException("Method must not return null");
	}

	private void paintBackground(Graphics2D g) {
		if (g == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		// Items that are not opaque leave the background untouched.
		if (!menuItem.isOpaque()) {
			return;
		}
		MenuBarTheme theme = LafTheme.MENU_BAR;
		g.setColor(isHighlighted() ? theme.selectionBackground : theme.background);
		g.fillRect(0, 0, menuItem.getWidth(), menuItem.getHeight());
	}

	/**
	 * Builds the selection path ending at this item; an empty current path gives an empty array.
	 * With path [bar, menu, popup] and popup as the parent, it appends to give [bar, menu, popup,
	 * item]. Otherwise it cuts after the last entry whose component is the parent, so [bar, menu,
	 * popup, sub, subPopup] becomes [bar, menu, popup, item].
	 */
	public final MenuElement[] getPath() {
		MenuSelectionManager m = MenuSelectionManager.defaultManager();
		MenuElement[] oldPath = m.getSelectedPath();
		int pathCount = oldPath.length;
		if (pathCount == 0) {
			return new MenuElement[0];
		}
		MenuElement[] newPath;
		Container parent = menuItem.getParent();
		if (oldPath[pathCount - 1].getComponent() == parent) {
			newPath = new MenuElement[pathCount + 1];
			System.arraycopy(oldPath, 0, newPath, 0, pathCount);
			newPath[pathCount] = menuItem;
		} else {
			int i;
			for (i = oldPath.length - 1; i >= 0; i--) {
				if (oldPath[i].getComponent() == parent) {
					break;
				}
			}
			// If no entry matches, i ends at -1 and the path holds only this item.
			newPath = new MenuElement[i + 2];
			System.arraycopy(oldPath, 0, newPath, 0, i + 1);
			newPath[i + 1] = menuItem;
		}
		return newPath;
	}

	/**
	 * Clears the selection before clicking, so the menus close before the item's action runs; a
	 * null manager means the default one.
	 */
	protected final void clickAndClearPath(MenuSelectionManager mgr) {
		if (mgr == null) mgr = MenuSelectionManager.defaultManager();
		mgr.clearSelectedPath();
		menuItem.doClick(0);
	}
}
