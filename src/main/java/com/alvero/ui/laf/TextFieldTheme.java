/*
 * Holds text field sizes, colours and strokes, plus colours for time charts, and reads some
 * colours live from UIManager. Final fields are fixed at construction. font, hoverBorder,
 * pressedBorder and hoverColor are assigned only in refresh and stay null until it first runs.
 * refresh derives the hover and pressed borders from getDefaultBackground. It therefore needs
 * Panel.background, or TextField.background under MAC_NATIVE, to be present in UIManager, or it
 * throws IllegalStateException.
 */
package com.alvero.ui.laf;

import com.alvero.ui.Fonts;
import com.alvero.ui.SwitchableColor;
import com.alvero.ui.theme.WeakInstanceRegistry;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Stroke;

import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

public final class TextFieldTheme extends WeakInstanceRegistry {
    public final SwitchableColor background = new SwitchableColor(LafTheme.INPUT_BG, LafTheme.DARK);
    public final SwitchableColor selectionColor = new SwitchableColor(LafTheme.SECONDARY, LafTheme.DARK);
    public final int borderWidth = 2;
    public final int innerPadding = 5;
    public final int iconSize = 9;
    public Font font;
    public final ColorUIResource foreground = new SwitchableColor(LafTheme.INPUT_FG, LafTheme.INPUT_ALT);
    public final ColorUIResource inputBackground;
    public ColorUIResource hoverColor;
    public final SwitchableColor placeholder = new SwitchableColor(LafTheme.MUTED, LafTheme.DARK);
    public final int radius = 3;
    public final ColorUIResource focusColor = LafTheme.BLUE;
    public final ColorUIResource caretColor = LafTheme.BLUE;
    public final Stroke focusStroke = new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL);
    public SwitchableColor hoverBorder;
    public SwitchableColor pressedBorder;
    public final SwitchableColor disabledBorder;
    public final SwitchableColor errorBorder;
    public final SwitchableColor disabledColor;
    // Time chart rulers, the cursor line and the event lines drawn over the charts.
    public final SwitchableColor axisColor = new SwitchableColor(new Color(150, 150, 150), new Color(110, 110, 110));
    public final SwitchableColor tickColor = new SwitchableColor(new Color(190, 190, 190), new Color(90, 90, 90));
    public final ColorUIResource cursorColor = LafTheme.BLUE;
    public final Stroke cursorStroke = new BasicStroke(1f);
    public final SwitchableColor triggerColor = new SwitchableColor(new Color(231, 76, 60), new Color(192, 57, 43));
    public final SwitchableColor otherColor = new SwitchableColor(new Color(150, 150, 150), new Color(120, 120, 120));

    public TextFieldTheme() {
        // Field initializers run before the constructor body, so background is already set here,
        // and inputBackground shares that same object.
        inputBackground = background;
        disabledBorder = new SwitchableColor(LafTheme.withAlpha(LafTheme.MUTED, 70), LafTheme.withAlpha(LafTheme.SELECTION, 70));
        errorBorder = new SwitchableColor(Color.GREEN, Color.GREEN);
        disabledColor = new SwitchableColor(LafTheme.DISABLED_BG, LafTheme.DISABLED_BG);
    }

    /**
     * Looks up TextField.foreground on every call, so the result follows the installed look and
     * feel. A missing key throws IllegalStateException instead of returning null.
     */
    public Color getTextForeground() {
        Color color = UIManager.getColor("TextField.foreground");
        if (color == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return color;
    }

    public Color getPanelBackground() {
        Color color = UIManager.getColor("Panel.background");
        if (color == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return color;
    }

    /** Background of a time ruler. */
    public Color getBackground() {
        return getPanelBackground();
    }

    /** Color of a time ruler's labels. */
    public Color getLabelColor() {
        return getTextForeground();
    }

    /**
     * Under MAC_NATIVE the text field background is used, and everywhere else the panel
     * background. getBackground, by contrast, always uses Panel.background.
     */
    public Color getDefaultBackground() {
        Color color = LookAndFeel2.current() == LookAndFeel2.MAC_NATIVE
                ? UIManager.getColor("TextField.background")
                : UIManager.getColor("Panel.background");
        if (color == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return color;
    }

    @Override
    public void refresh() {
        // Fonts.getItalicFont is read afresh on each refresh.
        this.font = Fonts.getItalicFont();

        // new Color(getRGB()) makes an opaque plain Color from the background, dropping its alpha
        // and subclass before scaling by 0.9 and 1.3. getDefaultBackground runs once per scale, so
        // twice.
        ColorUIResource shadow = LafTheme.scale(new Color(getDefaultBackground().getRGB()), 0.9);
        ColorUIResource highlight = LafTheme.scale(new Color(getDefaultBackground().getRGB()), 1.3);
        // The hover border uses the same two scaled colours at alpha 0, so it is fully
        // transparent, while pressedBorder keeps them opaque.
        hoverBorder = new SwitchableColor(LafTheme.withAlpha(shadow, 0), LafTheme.withAlpha(highlight, 0));
        pressedBorder = new SwitchableColor(shadow, highlight);
        hoverColor = LafTheme.withAlpha(LafTheme.PANEL_ALT, 120);
    }
}
