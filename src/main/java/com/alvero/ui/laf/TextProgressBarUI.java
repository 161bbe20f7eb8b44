/*
 * Progress bar UI whose preferred size is at least large enough for the progress string in the
 * bar's font, plus the bar's insets. Everything else comes from BasicProgressBarUI.
 */
package com.alvero.ui.laf;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicProgressBarUI;

public final class TextProgressBarUI extends BasicProgressBarUI {

    public static ComponentUI createUI(JComponent c) {
        return new TextProgressBarUI();
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        Insets insets = progressBar.getInsets();
        FontMetrics metrics = progressBar.getFontMetrics(progressBar.getFont());
        // Starts from the base class's preferred inner size for a horizontal bar and grows it only
        // where the string needs more room.
        Dimension prefSize = new Dimension(getPreferredInnerHorizontal());

        // Measures getString() whether or not the string is actually painted.
        int stringWidth = metrics.stringWidth(progressBar.getString());
        if (stringWidth > prefSize.width) {
            prefSize.width = stringWidth;
        }

        // Needed height is font height plus descent. Example: 15 + 3 = 18.
        int stringHeight = metrics.getHeight() + metrics.getDescent();
        if (stringHeight > prefSize.height) {
            prefSize.height = stringHeight;
        }

        // Insets are added after the comparisons, so they pad whichever size won.
        prefSize.width += insets.left + insets.right;
        prefSize.height += insets.top + insets.bottom;
        return prefSize;
    }
}
