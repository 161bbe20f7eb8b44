/*
 * Supplies table and tree colors and installs table defaults for the current LookAndFeel2 mode.
 * initialize must run first. It fills the private color fields, reading Tree colors from UIManager
 * in the native and system-color modes and using theme colors otherwise, then derives
 * alternateBackground from rowGradient. installDefaults writes those colors and key bindings into
 * UIDefaults, and the getters hand the colors to renderers; each getter throws
 * IllegalStateException while the field it returns is still null.
 */
package com.alvero.ui.laf;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.theme.WeakInstanceRegistry;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;

import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

import static com.alvero.ui.laf.LafTheme.ALT_COLOR;
import static com.alvero.ui.laf.LafTheme.BACKGROUND;
import static com.alvero.ui.laf.LafTheme.BASE_COLOR;
import static com.alvero.ui.laf.LafTheme.BORDER_LIGHT;
import static com.alvero.ui.laf.LafTheme.DARK_TEXT;
import static com.alvero.ui.laf.LafTheme.DISABLED_DARK;
import static com.alvero.ui.laf.LafTheme.DISABLED_LIGHT;
import static com.alvero.ui.laf.LafTheme.GRID_LINE;
import static com.alvero.ui.laf.LafTheme.HEADER_BORDER;
import static com.alvero.ui.laf.LafTheme.HIGHLIGHT;
import static com.alvero.ui.laf.LafTheme.MUTED;
import static com.alvero.ui.laf.LafTheme.PANEL_BACKGROUND;
import static com.alvero.ui.laf.LafTheme.SELECTION_BACKGROUND;
import static com.alvero.ui.laf.LafTheme.SELECTION_LIGHT;
import static com.alvero.ui.laf.LafTheme.TEXT_COLOR;
import static com.alvero.ui.laf.LafTheme.TEXT_FOREGROUND;
import static com.alvero.ui.laf.LafTheme.TREE_LINE;
import static com.alvero.ui.laf.LafTheme.WHITE;
import static com.alvero.ui.laf.LafTheme.scale;

public final class TableDefaults extends WeakInstanceRegistry {
    /**
     * One static pair shared by both sort icons.
     */
    private static final SwitchableColor gradientColors = new SwitchableColor(BORDER_LIGHT, ALT_COLOR);
    public static final ColorUIResource defaultText = DARK_TEXT;
    public final Icon sortUpIcon = new TriangleIcon(gradientColors, TriangleDirection.TOP, 9, 5);
    public final Icon sortDownIcon = new TriangleIcon(gradientColors, TriangleDirection.BOTTOM, 9, 5);
    /**
     * Filled only by initialize, so before it runs every getter throws IllegalStateException.
     */
    private Color background, selectionBackground, alternateBackground, foreground;
    private Color selectionForeground, gridColor, gridSelectedColor;
    private Color headerColor, headerSelectedColor;
    private SwitchableColor rowGradient;

    public final Color getRowColor(int row, boolean isSelected) {
        // Plain striping, without the alternate fill.
        Color color = resolveRowColor(row, isSelected, false);
        if (color == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return color;
    }

    /**
     * Cases are tried in order: selection wins, then system-color mode always uses the plain
     * background, then alternateFill, then even/odd striping. Row 4 gives background and row 3
     * gives rowGradient. A negative odd row such as -1 gives -1 from %, which is not 0, so it also
     * gets rowGradient.
     */
    public final Color resolveRowColor(int row, boolean isSelected, boolean alternateFill) {
        Color result;
        if (isSelected) {
            result = selectionBackground;
        } else if (LookAndFeel2.currentMode() == LookAndFeel2.SYSTEM_COLORS) {
            result = background;
        } else if (alternateFill) {
            result = alternateBackground;
        } else {
            result = row % 2 == 0 ? background : rowGradient;
        }
        // In system-color mode, background comes from UIManager.getColor, which returns null for a
        // missing key, and that null surfaces here.
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    public final Color getSelectionColor(boolean selected) {
        // Picks the cell text color: selectionForeground when selected, foreground otherwise.
        Color color = selected ? selectionForeground : foreground;
        if (color == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return color;
    }

    public final Color getGridColor(boolean selected) {
        Color color = selected ? gridSelectedColor : gridColor;
        if (color == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return color;
    }

    public final Color getHeaderColor(boolean selected) {
        // The header text color; in both initialize branches the selected variant is the same
        // object as selectionForeground.
        Color color = selected ? headerSelectedColor : headerColor;
        if (color == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return color;
    }

    @Override
    public void initialize() {
        // Built first because alternateBackground, at the end of this method, is derived from it.
        rowGradient = new SwitchableColor(scale(BASE_COLOR, .95), scale(PANEL_BACKGROUND, 1.085));
        LookAndFeel2 mode = LookAndFeel2.currentMode();
        // Native and system-color modes take Tree colors from UIManager, so tables match the
        // platform tree; the selected grid and header colors reuse selectionForeground.
        if (mode == LookAndFeel2.MAC_NATIVE || mode == LookAndFeel2.SYSTEM_COLORS) {
            background = UIManager.getColor("Tree.background");
            selectionBackground = UIManager.getColor("Tree.selectionBackground");
            foreground = UIManager.getColor("Tree.foreground");
            selectionForeground = UIManager.getColor("Tree.selectionForeground");
            gridColor = TREE_LINE;
            gridSelectedColor = selectionForeground;
            headerColor = foreground;
            headerSelectedColor = selectionForeground;
        } else {
            background = BACKGROUND;
            selectionBackground = SELECTION_BACKGROUND;
            foreground = TEXT_COLOR;
            selectionForeground = new SwitchableColor(SELECTION_LIGHT, WHITE);
            gridColor = new SwitchableColor(DISABLED_LIGHT, DISABLED_DARK);
            gridSelectedColor = new SwitchableColor(TREE_LINE, HIGHLIGHT);
            headerColor = new SwitchableColor(MUTED, TEXT_FOREGROUND);
            headerSelectedColor = selectionForeground;
        }
        // Both variants of rowGradient are scaled again, the bright one by .95 and the dark one by
        // 1.2, so the bright side has been scaled by .95 twice starting from BASE_COLOR.
        alternateBackground = new SwitchableColor(scale(rowGradient.brightColor, .95), scale(rowGradient.darkColor, 1.2));
    }

    @Override
    public void installDefaults(UIDefaults defaults) {
        if (defaults == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // A null here means initialize has not run; this is reported through Asserts.fail.
        if (selectionBackground == null) {
            Asserts.fail();
        }
        // In MAC_NATIVE mode the platform Tree colors are left in place. Other modes overwrite
        // them, and in system-color mode that writes back the values initialize read from
        // UIManager.
        if (LookAndFeel2.currentMode() == LookAndFeel2.MAC_NATIVE) {
            Assertions.ignore();
        } else {
            defaults.put("Tree.background", background);
            defaults.put("Tree.foreground", foreground);
        }
        defaults.put("Table.background", background);
        defaults.put("Table.selectionBackground", selectionBackground);
        defaults.put("Table.foreground", foreground);
        defaults.put("Table.gridColor", GRID_LINE);
        defaults.put("Table.scrollPaneBorder", new RoundedScrollBorder());
        // The header background is a fixed light and dark RGB pair, the same in every mode.
        defaults.put("TableHeader.background", new SwitchableColor(new Color(242, 240, 229), new Color(81, 85, 88)));
        defaults.put("TableHeader.foreground", TEXT_COLOR);
        defaults.put("TableHeader.border", new SolidBorder(HEADER_BORDER, 0, 0, 1, 0));
        defaults.put("TableHeader.cellBorder", new VerticalEdgeBorder());

        // UIDefaults.get resolves a lazily defined input map into the InputMap cast here. A
        // missing Table.ancestorInputMap gives null, and the first put then throws
        // NullPointerException.
        final InputMap im = (InputMap) defaults.get("Table.ancestorInputMap");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "selectFirstRow");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), "selectLastRow");
        // A null action removes the existing binding, so Escape and Shift+Enter lose their
        // bindings in this map.
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), null);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_DOWN_MASK), null);
    }
}
