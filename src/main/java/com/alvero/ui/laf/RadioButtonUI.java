/*
 * Radio button look built on Metal. Three color transitions share one hover animator, and
 * RadioButtonMouseHandler moves that animator on mouse enter and exit. RadioButtonIcon reads the
 * current colors through the getters while painting. installUI adds the mouse listener and
 * uninstallUI removes it. Rollover and a half-line icon gap are set in installDefaults, and focus
 * painting is suppressed.
 */
package com.alvero.ui.laf;

import com.alvero.ui.Spacing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalRadioButtonUI;

public class RadioButtonUI extends MetalRadioButtonUI {
    final AbstractButton button;
    /**
     * Package-visible so RadioButtonMouseHandler can animate it.
     */
    final Animator hoverModel;

    private final ColorTransition normalColor;
    private final ColorTransition pressedColor;
    private final ColorTransition selectedColor;
    private final MouseListener mouseListener;

    protected RadioButtonUI(AbstractButton button) {
        if (button == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.button = button;
        // The animator must exist before the transitions, since each one is built on it.
        this.hoverModel = new RadioButtonRepaintModel(this, this.button);
        CheckBoxTheme theme = LafTheme.CHECK_BOX;
        // All three transitions share hoverModel, so the outline, fill and dot colors change
        // together.
        this.normalColor = new ColorTransition(hoverModel, theme.borderColor, theme.foregroundColor);
        this.pressedColor = new ColorTransition(hoverModel, theme.backgroundColor, theme.shadowColor);
        this.selectedColor = new ColorTransition(hoverModel, theme.focusColor, theme.hoverColor);
        this.mouseListener = new RadioButtonMouseHandler(this);
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        // uninstallUI removes the listener by identity, which relies on this being the same
        // instance that was added.
        button.addMouseListener(mouseListener);
    }

    @Override
    public void uninstallUI(JComponent c) {
        button.removeMouseListener(mouseListener);
        super.uninstallUI(c);
    }

    /**
     * These getters are used by RadioButtonIcon to pick its colors while painting.
     */
    protected final Color getNormalColor() {
        return normalColor.getColor();
    }

    protected final Color getPressedColor() {
        return pressedColor.getColor();
    }

    protected final Color getSelectedColor() {
        return selectedColor.getColor();
    }

    public static ComponentUI createUI(JComponent b) {
        if (b == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Creates one UI per button, because each UI holds that button's animator and listener.
        return new RadioButtonUI((AbstractButton) b);
    }

    @Override
    public void installDefaults(AbstractButton b) {
        if (b == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        super.installDefaults(b);
        b.setRolloverEnabled(true);
        // The icon gap is half the line height, by integer division. Example: 15 gives 7.
        b.setIconTextGap(Spacing.lineHeight.pixels / 2);
    }

    @Override
    protected void uninstallDefaults(AbstractButton b) {
        if (b == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The order is the reverse of installDefaults: rollover is turned off before the base
        // defaults are removed.
        b.setRolloverEnabled(false);
        super.uninstallDefaults(b);
    }

    @Override
    protected final void paintFocus(Graphics g, Rectangle t, Dimension d) {
        // do not paint any focus
    }
}
