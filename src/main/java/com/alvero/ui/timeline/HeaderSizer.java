/*
 * Computes the height of a row's header strip as top padding plus the label font's line height
 * plus bottom padding, cached until TimelineView.updateUI resets it.
 */
package com.alvero.ui.timeline;

import com.alvero.ui.Fonts;
import com.alvero.ui.laf.LafTheme;
import com.alvero.util.CachedSize;

import java.awt.Insets;

final class HeaderSizer extends CachedSize {
    final TimelineView view;

    HeaderSizer(TimelineView view1) {
        super();
        this.view = view1;
    }

    @Override
    protected int compute() {
        int fontHeight = this.view.getFontMetrics(Fonts.getLabelFont()).getHeight();
        Insets padding = LafTheme.getStateHolder().padding;
        return padding.top + fontHeight + padding.bottom;
    }
}
