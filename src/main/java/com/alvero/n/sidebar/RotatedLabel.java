/*
 * Draws the owning CollapsiblePane's anchor text. When the pane is collapsed, the text is
 * horizontal; when it is expanded, the text is rotated a quarter turn to read bottom-up. It reads
 * owner.collapsed and owner.anchor on every size and paint call, so the anchor must be set
 * whenever the pane is expanded or painted. When expanded, the preferred size swaps the anchor's
 * width and height.
 */
package com.alvero.n.sidebar;

import com.alvero.ui.Fonts;
import com.alvero.ui.GraphicsUtils;
import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.laf.PanelBackgroundTheme;
import com.alvero.ui.laf.RestoringGraphics2D;
import com.alvero.util.Asserts;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;

final class RotatedLabel extends JComponent {
    /**
     * The x position of the horizontal text when collapsed; it is set from outside this class.
     */
    int textOffset;
    final CollapsiblePane owner;

    public RotatedLabel(CollapsiblePane owner) {
        this.owner = owner;
        GraphicsUtils.enableTextAntialiasing(this);
    }

    @Override
    public Dimension getPreferredSize() {
        // When collapsed, it falls back to default JComponent sizing.
        if (owner.collapsed)
            return super.getPreferredSize();

        if (owner.anchor == null) Asserts.fail();

        // Swaps the axes. For an 80x16 anchor, the width is 5+16+5=26 and the height is
        // margin+80+padding.
        Dimension dimension = owner.anchor.getPreferredSize();
        return
            new Dimension(
                5 + dimension.height + 5,
                CollapsiblePane.margin + dimension.width + CollapsiblePane.padding
            );
    }

    @Override
    protected void paintComponent(Graphics g) {
        RestoringGraphics2D rg = new RestoringGraphics2D(g);

        // Background
        PanelBackgroundTheme theme = LafTheme.PANEL_BACKGROUND_THEME;
        rg.setColor(theme.background);

        // Fills the whole area because the component paints its own background.
        rg.fillRect(0, 0, getWidth(), getHeight());

        // Text
        Font font = Fonts.getLabelFont();
        rg.setFont(font);
        rg.setColor(theme.foreground);

        FontMetrics metrics = getFontMetrics(font);
        if (owner.anchor == null) Asserts.fail();
        String text = owner.anchor.getText();
        if (owner.collapsed) {
            // Centres the baseline vertically. For example, height 24 and ascent 12 give
            // (24+12)/2-2=16.
            int y = (getHeight() + metrics.getAscent()) / 2 - 2;
            GraphicsUtils.drawString(this, rg, text, -1, textOffset, y);
        } else {
            rg.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            // Rotated Text
            AffineTransform old = rg.getTransform();
            // After this translate and rotate, x runs upward from the bottom edge and y runs
            // rightward.
            rg.translate(0, getHeight());  // rotate around lower-left corner
            rg.rotate(-Math.PI / 2.0);

            if (owner.anchor == null) Asserts.fail();
            // x is the margin measured from the bottom. y centres the text across the width: with
            // width 26, font height 16 and ascent 12 it gives (26-16)/2+12=17.
            rg.drawString(text, CollapsiblePane.margin, (getWidth() - metrics.getHeight()) / 2 + metrics.getAscent());
            // Restores the unrotated transform before the graphics are released.
            rg.setTransform(old);

            rg.restore();
        }
    }
}
