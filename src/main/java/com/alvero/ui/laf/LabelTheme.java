package com.alvero.ui.laf;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.theme.WeakInstanceRegistry;

import javax.swing.UIDefaults;

/**
 * Label colours. The foreground field is what CheckBoxTheme and RadioButtonTheme read through
 * LafTheme.LABEL.
 */
public final class LabelTheme extends WeakInstanceRegistry {
    public final SwitchableColor foreground = new SwitchableColor(LafTheme.TEXT, LafTheme.TEXT_FOREGROUND);

    @Override
    public void installDefaults(UIDefaults localUIDefaults) {
        if (localUIDefaults == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Label.foreground gets LafTheme.FOREGROUND, not the foreground field above.
        localUIDefaults.put("Label.foreground", LafTheme.FOREGROUND);
    }
}
