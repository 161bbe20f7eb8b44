/*
 * Installs the progress bar border and colours into UIDefaults; separatorColor is only exposed as
 * a field.
 */
package com.alvero.ui.laf;

import com.alvero.ui.theme.WeakInstanceRegistry;

import java.awt.Color;

import javax.swing.UIDefaults;

public final class ProgressBarTheme extends WeakInstanceRegistry {
    public final Color separatorColor = LafTheme.SEPARATOR;

    @Override
    public void installDefaults(UIDefaults localUIDefaults) {
        if (localUIDefaults == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        localUIDefaults.put("ProgressBar.border", new RoundedBorder());
        localUIDefaults.put("ProgressBar.background", LafTheme.PROGRESS_BG);
        localUIDefaults.put("ProgressBar.foreground", LafTheme.PROGRESS);
        // In Swing's basic progress bar UI, selectionForeground colours the text over the filled
        // part and selectionBackground colours the text over the empty part.
        localUIDefaults.put("ProgressBar.selectionForeground",
                LafTheme.WHITE);
        localUIDefaults.put("ProgressBar.selectionBackground",
                LafTheme.TEXT_COLOR);
    }
}
