/*
 * Separator painter for menus. It fills the menu-bar background and then draws one of two things.
 * If ActionItem.STRING_REGISTRY has text for the component, it draws that text centered with a
 * line on each side. Otherwise it draws a single centered line. getPreferredSize uses the same
 * registry lookup and the "MenuItem.font" default, so the size matches what paint draws. One
 * stateless instance is shared by all separators.
 */
package com.alvero.ui.laf;

import com.alvero.n.actions.ActionItem;
import com.alvero.ui.GraphicsUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.SeparatorUI;

public final class LabelSeparatorUI extends SeparatorUI {
    /**
     * Holds no per-component state, so createUI hands every separator this one instance.
     */
    private static final LabelSeparatorUI INSTANCE = new LabelSeparatorUI();

    public static ComponentUI createUI(JComponent component) {
        return INSTANCE;
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        if (g == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (c == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        MenuBarTheme theme = LafTheme.MENU_BAR;

        int width = c.getWidth();
        int height = c.getHeight();

        // draw background
        g.setColor(theme.background);
        g.fillRect(0, 0, width, height);

        String text = ActionItem.STRING_REGISTRY.textOf(c);
        if (text != null) {
            Font font = UIManager.getFont("MenuItem.font");
            FontMetrics metrics = c.getFontMetrics(font);
            int textWidth = SwingUtilities.computeStringWidth(metrics, text);
            // Centers the text and rounds half up. Example: width 100 and text width 31 give
            // (int)(34.5 + 0.5) = 35.
            int textX = (int) ((width - textWidth) / 2.0 + 0.5);
            // Computes the text baseline. Example: height 20, font height 15, descent 3, ascent 12
            // give (int)(1 + 12 + 0.5) = 13. The text is then drawn one pixel lower, at 14.
            int textY = (int) ((height - metrics.getHeight() - metrics.getDescent()) / 2.0 + metrics.getAscent() + 0.5);
            // Vertical middle, rounded half up. Example: height 21 gives 11.
            int lineY = (int) ((height / 2.0) + 0.5);

            // draw line left of text
            g.setColor(theme.lineColor);
            // The left line stops textInsets.left pixels before the text, and the right line
            // starts textInsets.right pixels after it.
            g.drawLine(0, lineY, textX - theme.textInsets.left, lineY);

            // draw line right of text
            g.drawLine(textX + textWidth + theme.textInsets.right, lineY, width - 1, lineY);

            // draw text
            g.setColor(theme.textColor);
            g.setFont(font);
            GraphicsUtils.drawString(c, g, text, -1, textX, textY + 1);
        } else {
            g.setColor(LafTheme.MENU_BAR.lineColor);
            // Without text, one line spans the full width at the rounded vertical middle.
            int lineY = (int) ((c.getHeight() / 2.0) + 0.5);
            g.drawLine(0, lineY, width - 1, lineY);
        }
    }

    @Override
    public Dimension getPreferredSize(JComponent component) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        Dimension size = new Dimension();
        String text = ActionItem.STRING_REGISTRY.textOf(component);
        MenuBarTheme theme = LafTheme.MENU_BAR;
        Insets padding = theme.padding;
        if (text != null) {
            Font font = UIManager.getFont("MenuItem.font");
            FontMetrics metrics = component.getFontMetrics(font);
            Insets textInsets = theme.textInsets;
            // In the text case, width is the gaps plus the text insets plus the text width.
            // padding.left and padding.right are not used, while the height adds padding.top and
            // padding.bottom around the font height.
            size.width = theme.gap + textInsets.left + metrics.stringWidth(text) + textInsets.right + theme.gap;
            size.height = padding.top + metrics.getHeight() + padding.bottom;
        } else {
            // Without text, the size is the padding alone.
            size.width += padding.left + padding.right;
            size.height += padding.top + padding.bottom;
        }

        return size;
    }

    @Override
    public Dimension getMinimumSize(JComponent component) {
        // The minimum equals the preferred size, so the separator does not shrink below its text.
        return getPreferredSize(component);
    }

    @Override
    public Dimension getMaximumSize(JComponent component) {
        // A null here makes JComponent fall back to its default maximum size.
        return null;
    }
}
