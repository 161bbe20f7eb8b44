/*
 * Holds panel colours and applies a background to components depending on the active LookAndFeel2.
 * The two static colours are created in the static initializer, which runs at class initialization
 * before any instance exists. So the instance field background receives a non-null panelColor even
 * though the static block appears last. applyBackground uses panelColor, and applyPanelBackground
 * uses panelDefault.
 */
package com.alvero.ui.laf;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.theme.WeakInstanceRegistry;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.plaf.ColorUIResource;

public final class PanelBackgroundTheme extends WeakInstanceRegistry {
    public final ColorUIResource accent = LafTheme.PROGRESS;
    public final SwitchableColor hover = new SwitchableColor(LafTheme.ACTIVE, LafTheme.ACTIVE_DARK);
    public final SwitchableColor border = new SwitchableColor(LafTheme.LIGHT, LafTheme.DARK);
    public final SwitchableColor background = panelColor;
    public final SwitchableColor foreground = LafTheme.TEXT_COLOR;
    private static final SwitchableColor panelColor;
    private static final Color panelDefault;

    public void applyBackground(JComponent jComponent) {
        if (jComponent == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Under SYSTEM_COLORS the component keeps its current background; every other look and
        // feel gets panelColor.
        if (LookAndFeel2.current() != LookAndFeel2.SYSTEM_COLORS) {
            jComponent.setBackground(panelColor);
        }
    }

    public void applyPanelBackground(JPanel panel) {
        if (panel == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        LookAndFeel2 laf = LookAndFeel2.current();
        // The native Mac and system-colour modes both leave the panel's current background
        // unchanged.
        if (laf == LookAndFeel2.MAC_NATIVE || laf == LookAndFeel2.SYSTEM_COLORS) {
            return;
        }
        panel.setBackground(panelDefault);
    }

    static {
        panelDefault = new SwitchableColor(LafTheme.ACTIVE, new Color(71, 74,75));
        panelColor = new SwitchableColor(new Color(246, 246, 248), new Color(71, 74, 75));
    }
}
