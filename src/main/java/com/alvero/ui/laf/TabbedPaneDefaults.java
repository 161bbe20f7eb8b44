package com.alvero.ui.laf;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.theme.WeakInstanceRegistry;

import java.awt.Color;

import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.InsetsUIResource;

/**
 * Tab colors and insets for this look and feel. installDefaults publishes only the background,
 * foregrounds and insets; tabGradient, separatorColor and borderColor are public fields and are not put
 * into UIDefaults here.
 */
public final class TabbedPaneDefaults extends WeakInstanceRegistry {
    public final Color selectedForeground = new SwitchableColor(LafTheme.BLACK, LafTheme.WHITE);
    public final Color foreground = new SwitchableColor(LafTheme.SUBTLE_TEXT, LafTheme.TEXT_FOREGROUND);
    public final ColorPair tabGradient = LafTheme.BUTTON.hoverButton;
    public final ColorUIResource separatorColor = LafTheme.BUTTON.buttonForeground;
    public final ColorUIResource borderColor = new SwitchableColor(LafTheme.ACCENT, LafTheme.ALT_COLOR);

    @Override
    public void installDefaults(UIDefaults defaults) {
        if (defaults == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        defaults.put("TabbedPane.background", LafTheme.BACKGROUND);
        defaults.put("TabbedPane.foreground", foreground);
        defaults.put("TabbedPane.selectedForeground", selectedForeground);
        // Insets are InsetsUIResource so a later look-and-feel switch can replace them, because
        // Swing only overwrites properties that still hold UIResource values.
        defaults.put("TabbedPane.tabInsets", new InsetsUIResource(1, 7, 1, 7));
        defaults.put("TabbedPane.tabAreaInsets", new InsetsUIResource(3, 1, 0, 1));
        defaults.put("TabbedPane.contentBorderInsets", new InsetsUIResource(4, 0, 0, 0));
    }
}
