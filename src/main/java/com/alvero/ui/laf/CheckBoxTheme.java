/*
 * Holds check box drawing values and installs check box entries into UIDefaults. The constructor
 * builds checkIcon as a SelectableIcon that draws ToggleCheckIcon(true) when the button is
 * selected and ToggleCheckIcon(false) when it is not. installDefaults puts that same icon under
 * CheckBox.icon, together with colours shared with LafTheme and LafTheme.LABEL. installDefaults
 * throws IllegalArgumentException when given a null table.
 */
package com.alvero.ui.laf;

import com.alvero.ui.SwitchableColor;
import com.alvero.ui.theme.WeakInstanceRegistry;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

import javax.swing.Icon;
import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;

public final class CheckBoxTheme extends WeakInstanceRegistry {
    public final int ROUND_RADIUS = 15;
    /**
     * Border and foreground use alpha 162 of 255, about 64% opaque, in both variants.
     */
    public final ColorUIResource borderColor = new SwitchableColor(new Color(90, 90, 90, 162),
            new Color(150, 150, 150, 162));
    public final ColorUIResource foregroundColor = new SwitchableColor(new Color(70, 70, 70, 162),
            new Color(255, 255, 255, 162));
    public final Color disabledBorderColor = new Color(180, 180, 180, 162);
    /**
     * Both variants have alpha 0, so this background is fully transparent.
     */
    public final ColorUIResource backgroundColor = new SwitchableColor(new Color(235, 235, 235, 0),
            new Color(70, 74, 76, 0));
    public final ColorUIResource shadowColor = new SwitchableColor(new GrayColor(235), new Color(70, 74, 76));
    public final ColorUIResource focusColor = new SwitchableColor(LafTheme.ACCENT_LIGHT, LafTheme.ACCENT_DARK);
    public final ColorUIResource hoverColor = new SwitchableColor(LafTheme.BLACK, LafTheme.WHITE);
    public final ColorUIResource pressedColor = LafTheme.ACCENT;
    public final Stroke focusStroke = new BasicStroke(2f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
    public final Icon checkIcon;

    public CheckBoxTheme() {
        checkIcon = new SelectableIcon(new ToggleCheckIcon(true), new ToggleCheckIcon(false));
    }

    @Override
    public void installDefaults(UIDefaults localUIDefaults) {
        if (localUIDefaults == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // UIDefaults.put with a null value removes the key, so any CheckBox.border already in the
        // table is dropped rather than stored as null.
        localUIDefaults.put("CheckBox.border", null);
        localUIDefaults.put("CheckBox.background", LafTheme.BACKGROUND);
        localUIDefaults.put("CheckBox.foreground", LafTheme.LABEL.foreground);
        localUIDefaults.put("CheckBox.disabledText", LafTheme.DISABLED_TEXT);
        localUIDefaults.put("CheckBox.icon", checkIcon);
    }
}
