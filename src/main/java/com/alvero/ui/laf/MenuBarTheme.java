/*
 * Supplies menu layout margins, colours and borders, and writes menu entries into UIDefaults. Most
 * fields are fixed when the object is built; iconSize and borderColor are assigned in the
 * constructor. acceleratorFont is assigned only in refresh, so it stays null until refresh has
 * run. installDefaults uses the background field for the menu bar and menu items, but
 * LafTheme.BACKGROUND directly for the popup.
 */
package com.alvero.ui.laf;

import com.alvero.ui.Fonts;
import com.alvero.ui.FlagSet;
import com.alvero.ui.SwitchableColor;
import com.alvero.ui.Spacing;
import com.alvero.ui.theme.WeakInstanceRegistry;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.InsetsUIResource;

/**
 * Menu bar, menu and popup margins, colours, acceleratorFont and borders, and their UIDefaults.
 */
public final class MenuBarTheme extends WeakInstanceRegistry {
    public final Insets topLevelInsets = new Insets(0, 8, 0, 0);
    public final Insets textInsets = new Insets(0, 5, 0, 5);
    public final Insets arrowInsets = new Insets(0, 15, 0, 15);
    public final int gap = 10;
    public final Insets acceleratorInsets = new Insets(0, 0, 0, 15);
    public final Insets iconInsets = new Insets(0, 10, 0, 10);
    public final ColorUIResource foreground = new SwitchableColor(LafTheme.MENU_FOREGROUND, LafTheme.TEXT_FOREGROUND);
    public final ColorUIResource background = LafTheme.BACKGROUND;
    public final ColorUIResource disabledForeground = LafTheme.DISABLED_TEXT;
    public final SwitchableColor selectionBackground = LafTheme.PROGRESS;
    public final ColorUIResource selectionForeground = LafTheme.WHITE;
    /**
     * Derived from the current MenuItem.font on each refresh, so it follows a look-and-feel change
     * only after refresh is called again.
     */
    public Font acceleratorFont;
    /**
     * The first acceleratorBackground colour has alpha 0 and is invisible. The second has alpha 30 of 255, about
     * 12% opaque.
     */
    public final ColorUIResource acceleratorBackground = new SwitchableColor(new Color(150, 150, 150, 0), new Color(150, 150, 150, 30));
    public final Icon arrowIcon = new TriangleIcon(new SwitchableColor(LafTheme.BRIGHT, LafTheme.ICON_LIGHT),
            TriangleDirection.RIGHT, 4, 7);
    public final InsetsUIResource padding = new InsetsUIResource(3, 0, 3, 0);
    public final ColorUIResource lineColor = LafTheme.SEPARATOR;
    public final int iconSize;
    public final ColorUIResource borderColor;
    public final ColorUIResource textColor = LafTheme.DISABLED_TEXT;

    public MenuBarTheme() {
        // Computed with Spacing.toPixels once, when the instance is built, and not recomputed on
        // refresh.
        iconSize = Spacing.toPixels(2.0);
        borderColor = LafTheme.MENU_BORDER;
    }

    @Override
    public void refresh() {
        acceleratorFont = Fonts.deriveStyled(UIManager.getFont("MenuItem.font"), FlagSet.MINUS_TWO);
    }

    @Override
    public void installDefaults(UIDefaults localUIDefaults) {
        if (localUIDefaults == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // A new border object is created on each install, not shared between tables.
        localUIDefaults.put("MenuBar.border", new BottomLineBorder());
        localUIDefaults.put("MenuBar.background", background);
        localUIDefaults.put("PopupMenu.background", LafTheme.BACKGROUND);
        // The outer ComboPopupBorder draws in LafTheme.BORDER, and the inner SolidBorder uses the
        // background colour.
        localUIDefaults.put("PopupMenu.border",
                (new BorderUIResource.CompoundBorderUIResource(
                        new ComboPopupBorder(LafTheme.BORDER),
                        new SolidBorder(LafTheme.BACKGROUND, 0, 0, 3, 0))));
        localUIDefaults.put("MenuItem.background", background);
        // Wrapping in BorderUIResource marks the border as installed by the look and feel, so
        // Swing replaces it on the next look-and-feel change instead of keeping it as an
        // application-set border. Menu, check box and radio button items below each get their own
        // equal 2-pixel empty border.
        localUIDefaults.put("MenuItem.border", new BorderUIResource(BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        // Swing joins the modifier and key names in accelerator text with this delimiter.
        localUIDefaults.put("MenuItem.acceleratorDelimiter", "+");
        localUIDefaults.put("Menu.border", new BorderUIResource(BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        localUIDefaults.put("CheckBoxMenuItem.border", new BorderUIResource(BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        localUIDefaults.put("RadioButtonMenuItem.border",
                new BorderUIResource(BorderFactory.createEmptyBorder(2, 2, 2, 2)));
    }
}
