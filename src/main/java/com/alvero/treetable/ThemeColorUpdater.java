/*
 * Animates the search popup's background and the pattern label's foreground through two
 * ColorTransitions, created from the separator theme's start and target colours. pulse sets the
 * background transition to the separator background and the foreground transition to the owner's
 * highlight colour, then runs the animator's pulse. repaint applies the current colours of both
 * transitions.
 */
package com.alvero.treetable;

import com.alvero.ui.laf.Animator;
import com.alvero.ui.laf.ColorTransition;
import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.laf.SeparatorTheme;

final class ThemeColorUpdater extends Animator {
    private final ColorTransition backgroundColor, foregroundColor;
    final SearchController owner;

    public ThemeColorUpdater(SearchController owner) {
        super(owner.popup);
        this.owner = owner;

        final SeparatorTheme colors = LafTheme.separator;
        backgroundColor = new ColorTransition(this, colors.background, colors.backgroundTarget);
        foregroundColor = new ColorTransition(this, colors.foreground, colors.foregroundTarget);
    }

    @Override
    public void repaint() {
        owner.popup.setBackground(backgroundColor.getColor());
        owner.panel.patternLabel.setForeground(foregroundColor.getColor());
    }

    @Override
    public Animator pulse() {
        backgroundColor.setColor(LafTheme.separator.background);
        foregroundColor.setColor(owner.getHighlightColor());
        final Animator result = super.pulse();
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
}
