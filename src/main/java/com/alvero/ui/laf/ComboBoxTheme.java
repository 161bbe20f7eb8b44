package com.alvero.ui.laf;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.theme.WeakInstanceRegistry;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Insets;
import java.awt.Stroke;

import javax.swing.Icon;
import javax.swing.UIDefaults;

/**
 * Combo box arrow icon, highlight, focus stroke and sizes, plus the ComboBox colour defaults.
 */
public final class ComboBoxTheme extends WeakInstanceRegistry {
    public final Icon comboIcon = new TriangleIcon(new SwitchableColor(LafTheme.ICON_LIGHT, LafTheme.DARK),
            TriangleDirection.BOTTOM, 9, 5);
    public final boolean arrowVisible = false;
    /**
     * withAlpha is given 100 here, a partly transparent blue.
     */
    public final Color highlightColor = LafTheme.withAlpha(LafTheme.BLUE, 100);
    public final Stroke focusStroke = new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    public final Insets padding = new Insets(3, 3, 3, 3);
    public final int borderWidth = 2;

    @Override
    public void installDefaults(UIDefaults localUIDefaults) {
        if (localUIDefaults == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Combo colours come from the same TABLE colours as ListTheme. getSelectionColor(false) is for
        // normal text and getSelectionColor(true) for selected text.
        localUIDefaults.put("ComboBox.foreground", LafTheme.TABLE.getSelectionColor(false));
        localUIDefaults.put("ComboBox.selectionForeground", LafTheme.TABLE.getSelectionColor(true));
        localUIDefaults.put("ComboBox.background", LafTheme.BACKGROUND);
        // This is the same getRowColor(0, true) value that ListTheme installs as
        // List.selectionBackground, so the two selections match.
        localUIDefaults.put("ComboBox.selectionBackground", LafTheme.TABLE.getRowColor(0, true));
    }
}
