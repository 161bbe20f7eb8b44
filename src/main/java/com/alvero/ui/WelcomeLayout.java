/*
 * Places the welcome panel's left column, separator and right column side by side, reading them
 * straight from the panel's package fields. The side gaps depend on the enclosing window's width,
 * so outside a window they are zero. When both columns fit at the wider one's width they are made
 * equal; otherwise the left keeps that width and the right takes the rest.
 */
package com.alvero.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Window;

final class WelcomeLayout implements LayoutManager {

    final WelcomePanel welcome;

    WelcomeLayout(WelcomePanel welcome) {
        this.welcome = welcome;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    /**
     * Minimum equals the panel's preferred size, which for a panel with no explicit preferred size
     * comes back from preferredLayoutSize.
     */
    public Dimension minimumLayoutSize(Container parent) {
        return welcome.getPreferredSize();
    }

    public void removeLayoutComponent(Component comp) {
    }

    /**
     * Width of the wider column, used as the width each column needs for an equal split.
     */
    private int sideColumnWidth() {
        Dimension leftSize = welcome.leftPanel.getPreferredSize();
        Dimension rightSize = welcome.rightPanel.getPreferredSize();
        return Math.max(leftSize.width, rightSize.width);
    }

    private int sideGap() {
        Window w = SwingUtil.getAncestor(Window.class, welcome);
        if (w == null) return 0;
        int width = w.getWidth();
        int columnWidth = sideColumnWidth();

        int sideGap;
        // Example: window 1200 wide, columns 400, separator 13: need = 800 + 13 + 200 = 1013 >
        // enough = 1000, so the gap falls back to welcome.gap; at 1500 wide need = 1063 < 1250 and
        // the gap is 1500 / 6 = 250.
        int needWidth = 2 * columnWidth + welcome.separator.getPreferredSize().width + width * 2 / 12;
        int enough = width * 10 / 12;
        if (needWidth > enough) sideGap = welcome.gap; else sideGap = width / 6;

        return sideGap;
    }

    public Dimension preferredLayoutSize(Container parent) {
        Dimension leftSize = welcome.leftPanel.getPreferredSize();
        Dimension rightSize = welcome.rightPanel.getPreferredSize();

        int width = leftSize.width + welcome.separator.getPreferredSize().width + rightSize.width + 2 * sideGap();
        // Height adds topGap once above the taller column; width includes the current window-based
        // gaps, so the preferred size changes as the window is resized.
        int height = welcome.topGap + Math.max(leftSize.height, rightSize.height);
        return new Dimension(width, height);
    }

    public void layoutContainer(Container parent) {
        int width = parent.getWidth();
        int height = parent.getHeight();

        int sideGap = sideGap();
        // The parent's width is split here, while the side gap itself was judged from the window
        // width.
        int available = width - 2 * sideGap;
        int columnWidth = sideColumnWidth();
        int separatorWidth = welcome.separator.getPreferredSize().width;

        int needWidth = 2 * columnWidth + separatorWidth;

        int leftWidth, rightWidth;
        if (needWidth <= available) {
            // show columns symmetric
            leftWidth = (available - separatorWidth) / 2;
            rightWidth = leftWidth;
        } else {
            // The left keeps the wider column's width and the right takes what is left but never
            // less than its own preferred width, so the total can exceed the available width.
            leftWidth = columnWidth;
            // at the same time allow single column to fill full window
            rightWidth = Math.max(welcome.rightPanel.getPreferredSize().width, available - leftWidth - separatorWidth);
        }

        int leftX = sideGap;
        int separatorX = leftX + leftWidth;
        int rightX = separatorX + separatorWidth;

        // All three children span the full parent height from y 0; topGap is not applied here but
        // through the section insets.
        welcome.leftPanel.setBounds(leftX, 0, leftWidth, height);
        welcome.separator.setBounds(separatorX, 0, separatorWidth, height);
        welcome.rightPanel.setBounds(rightX, 0, rightWidth, height);
    }
}
