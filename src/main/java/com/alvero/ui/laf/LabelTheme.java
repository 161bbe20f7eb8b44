package com.alvero.ui.laf;

import java.awt.Font;

import javax.swing.UIManager;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.theme.WeakInstanceRegistry;

import javax.swing.UIDefaults;

/**
 * Label colours. The foreground field is what CheckBoxTheme and RadioButtonTheme read through
 * LafTheme.LABEL.
 */
public final class LabelTheme extends WeakInstanceRegistry {
    public final SwitchableColor foreground = new SwitchableColor(LafTheme.TEXT, LafTheme.TEXT_FOREGROUND);
    /**
     * The label font of the installed look and feel; null until refresh runs.
     */
    public Font font;

    @Override
    public void refresh() {
        font = UIManager.getFont("Label.font");
    }

    @Override
    public void installDefaults(UIDefaults localUIDefaults) {
        if (localUIDefaults == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Label.foreground gets LafTheme.FOREGROUND, not the foreground field above.
        localUIDefaults.put("Label.foreground", LafTheme.FOREGROUND);
    }
}
