/*
 * Holds translucent field colors as public fields and installs defaults for text fields and text
 * areas. installDefaults writes the same colors and platform clipboard bindings under both the
 * TextField. and TextArea. prefixes. It then adds the border, margin and echo character for text
 * fields, while text areas get only the margin.
 */
package com.alvero.ui.laf;

import com.alvero.ProfilerConfig;
import com.alvero.ui.SwitchableColor;
import com.alvero.ui.theme.WeakInstanceRegistry;

import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.UIDefaults;
import javax.swing.plaf.InsetsUIResource;

import static com.alvero.ui.laf.LafTheme.CONTRAST_BASE;
import static com.alvero.ui.laf.LafTheme.FIELD_BACKGROUND;
import static com.alvero.ui.laf.LafTheme.SELECTION_BACKGROUND;
import static com.alvero.ui.laf.LafTheme.SELECTION_FOREGROUND;
import static com.alvero.ui.laf.LafTheme.SHADOW_LIGHT;
import static com.alvero.ui.laf.LafTheme.TEXT_COLOR;
import static com.alvero.ui.laf.LafTheme.withAlpha;

public final class TextFieldDefaults extends WeakInstanceRegistry {
    /**
     * Blue at alpha 170 of 255; with mutedColor and highlightColor it is one of the colors the
     * aliases below point to.
     */
    public final Color accentColor = new Color(0, 0, 255, 170);
    public final Color mutedColor = new Color(162, 162, 162, 162);
    public final Color highlightColor = new Color(184, 219, 253, 185);
    /**
     * The same RGB as highlightColor with alpha 0, so it is fully transparent.
     */
    public final Color highlightClear = withAlpha(highlightColor, 0);
    /**
     * The focus and hover transitions of fields and scroll panes go between these.
     */
    public final Color focusColor = accentColor;
    /**
     * These five fields are aliases of the colors above, not new objects.
     */
    public final Color accentBorder = highlightColor;
    public final Color baseBorder = mutedColor;
    public final Color baseBackground = highlightClear;
    public final Color backgroundColor = highlightClear;
    public final Color borderColor = mutedColor;

    @Override
    public void installDefaults(UIDefaults defaults) {
        if (defaults == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final String[] prefixes = {"TextField.", "TextArea."};
        for (String prefix : prefixes) {
            defaults.put(prefix + "background", FIELD_BACKGROUND);
            defaults.put(prefix + "selectionBackground", SELECTION_BACKGROUND);
            defaults.put(prefix + "foreground", TEXT_COLOR);
            defaults.put(prefix + "selectionForeground", SELECTION_FOREGROUND);
            // Inactive and disabled backgrounds use equal color pairs, but each is a separate
            // instance.
            defaults.put(prefix + "inactiveBackground",
                    new SwitchableColor(CONTRAST_BASE, SHADOW_LIGHT));
            defaults.put(prefix + "disabledBackground",
                    new SwitchableColor(CONTRAST_BASE, SHADOW_LIGHT));
            defaults.put(prefix + "caretForeground", TEXT_COLOR);
            // A missing focusInputMap for either prefix leaves im null, and the first put then
            // throws NullPointerException.
            final InputMap im = (InputMap) defaults.get(prefix + "focusInputMap");
            // When ProfilerConfig.isMacOs is set, the Command key carries cut, copy, paste and
            // select all, and a null action removes the Ctrl+A binding. Otherwise the
            // Shift+Delete, Ctrl+Insert and Shift+Insert clipboard keys are added alongside the
            // bindings the map already holds.
            if (ProfilerConfig.isMacOs) {
                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.META_DOWN_MASK), "cut-to-clipboard");
                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.META_DOWN_MASK), "copy-to-clipboard");
                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.META_DOWN_MASK), "paste-from-clipboard");
                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK), null);
                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.META_DOWN_MASK), "select-all");
            } else {
                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.SHIFT_DOWN_MASK), "cut-to-clipboard");
                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.CTRL_DOWN_MASK),
                        "copy-to-clipboard");
                im.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.SHIFT_DOWN_MASK), "paste-from-clipboard");
            }
        }
        defaults.put("TextField.border", new TextFieldBorder());
        defaults.put("TextField.margin", new InsetsUIResource(2, 2, 2, 2));
        defaults.put("TextField.echoChar", '\u2022');
        defaults.put("TextArea.margin", new InsetsUIResource(2, 2, 2, 2));
    }
}
