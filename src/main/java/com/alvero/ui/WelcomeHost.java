/*
 * Hosts the welcome panel inside a borderless ContentScrollPane, placed as the single grid cell
 * with full fill and weight so it takes all of this panel's space.
 */
package com.alvero.ui;

import com.alvero.ui.scroll.ContentScrollPane;
import org.jetbrains.annotations.NotNull;

import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class WelcomeHost extends JPanel {
    public WelcomeHost(@NotNull WelcomePanel panel) {
        super(new GridBagLayout());

        ContentScrollPane scroll = new ContentScrollPane(panel);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        add(scroll, new LayoutConstraints(0, 0, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH));
    }
}
