/*
 * Installs tree defaults: Enter is bound to the tree's "toggle" action in its focus input map, the
 * hash line color comes from a shared static pair, and new plus and minus icons mark collapsed and
 * expanded nodes.
 */
package com.alvero.ui.laf;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.theme.WeakInstanceRegistry;

import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;

import static com.alvero.ui.laf.LafTheme.BORDER_LIGHT;
import static com.alvero.ui.laf.LafTheme.HASH_BASE;
import static com.alvero.ui.laf.LafTheme.SUBTLE_TEXT;
import static com.alvero.ui.laf.LafTheme.TREE_LINE;

public final class TreeDefaults extends WeakInstanceRegistry {
    private static final ColorUIResource HASH_COLOR =
            new SwitchableColor(HASH_BASE, TREE_LINE);
    /**
     * outlineColor and symbolColor are public fields and are not installed into UIDefaults here.
     */
    public final ColorUIResource outlineColor = TREE_LINE;
    public final ColorUIResource symbolColor =
            new SwitchableColor(SUBTLE_TEXT, BORDER_LIGHT);

    @Override
    public void installDefaults(UIDefaults defaults) {
        if (defaults == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // A missing Tree.focusInputMap yields null, and the put below then throws
        // NullPointerException.
        final InputMap im = (InputMap) defaults.get("Tree.focusInputMap");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "toggle");
        defaults.put("Tree.hash", HASH_COLOR);
        // New icon instances are created on every installDefaults call.
        defaults.put("Tree.collapsedIcon", new PlusIcon());
        defaults.put("Tree.expandedIcon", new MinusIcon());
    }
}
