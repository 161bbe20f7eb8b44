/*
 * Scroll pane look whose background and border colors animate with the focus of the viewed
 * component. A focus listener on the viewport's view drives one animator, and both color
 * transitions are built on it. The getters expose the current colors for painting done elsewhere.
 * The pane is made non-opaque at construction.
 */
package com.alvero.ui.laf;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalScrollPaneUI;

public final class ScrollPaneUI extends MetalScrollPaneUI {
    final JScrollPane scrollPane;
    final Animator repaintModel;

    private final ColorTransition backgroundColors;
    private final ColorTransition borderColors;
    private final FocusListener focusListener;

    public static ComponentUI createUI(JComponent c) {
        if (c == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        return new ScrollPaneUI((JScrollPane) c);
    }

    private ScrollPaneUI(JScrollPane sp) {
        if (sp == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        scrollPane = sp;
        scrollPane.setOpaque(false);
        // The animator must exist before the two transitions, which are constructed on it.
        repaintModel = new ScrollPaneRepaintModel(this, scrollPane);
        TextFieldDefaults textFieldDefaults = LafTheme.TEXT_FIELD_DEFAULTS;
        // The background transition pairs the text-field background color with the text-field
        // border color.
        backgroundColors = new ColorTransition(repaintModel, textFieldDefaults.backgroundColor, textFieldDefaults.borderColor);
        // The border starts from the focus color at alpha 0, so the focus outline fades in from
        // invisible.
        borderColors = new ColorTransition(repaintModel, LafTheme.withAlpha(textFieldDefaults.focusColor, 0), textFieldDefaults.focusColor);
        focusListener = new ScrollPaneFocusListener(this);
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        // Only the view present at install time gets the listener. A view set later is not
        // tracked, and uninstallUI removes the listener from whichever view is current then.
        Component view = scrollPane.getViewport().getView();
        if (view != null) {
            view.addFocusListener(focusListener);
        }
    }

    @Override
    public void uninstallUI(JComponent c) {
        super.uninstallUI(c);
        Component view = scrollPane.getViewport().getView();
        if (view != null) {
            view.removeFocusListener(focusListener);
        }
    }

    public final Color getBackgroundColor() {
        Color backgroundColor = backgroundColors.getColor();
        // A null color is reported as an IllegalStateException instead of being returned to
        // painting code.
        if (backgroundColor == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return backgroundColor;
    }

    public final Color getBorderColor() {
        Color color = borderColors.getColor();
        if (color == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return color;
    }
}
