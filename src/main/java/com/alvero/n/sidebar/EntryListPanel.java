/*
 * Stacks one SectionPanel per item group from top to bottom, all sharing the same feedback list. A
 * weighted filler row below the sections pushes them to the top. The theme background is reapplied
 * whenever the look and feel changes. The groups array and the feedback list must be non-null, and
 * the groups array is asserted to be filled.
 */
package com.alvero.n.sidebar;

import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Spacing;
import com.alvero.ui.laf.LafTheme;
import com.alvero.util.Asserts;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class EntryListPanel extends JPanel {
    /**
     * One line height; used as the left inset of every section. TOP_INDENT is half of that and is
     * used only above the first section.
     */
    public static final int INDENT = Spacing.lineHeight.pixels;
    private static final int TOP_INDENT = Spacing.lineHeight.pixels / 2;

    public EntryListPanel(ItemGroup[] newGroups, ArrayList<NamedItem> newFeedback) {
        super(new GridBagLayout());
        if (newGroups == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if (newFeedback == null)
            throw new IllegalArgumentException("Parameter 2 must not be null");

        // Add the sections
        Asserts.arrayFilled(newGroups);
        // Group i goes in row i, and only row 0 gets the top inset. The filler after the loop
        // takes row newGroups.length with weighty 1.0.
        for (int i = 0; i < newGroups.length; i++) {
            ItemGroup section = newGroups[i];
            add( // Add the sections
                new SectionPanel(section, newFeedback),
                new LayoutConstraints(0, i, 1, 1,
                    /*weightx=*/ 1.0, 0.0,
                    Anchor.NORTHWEST, Fill.HORIZONTAL,
                    new Insets(i == 0 ? TOP_INDENT : 0, INDENT, 0, 0))
            );
        }
        // Add area to force top
        add(
            new JLabel(),
            new LayoutConstraints(0, newGroups.length, 1, 1,
                0.0, /*weighty=*/ 1.0,
                Anchor.SOUTHWEST, Fill.NONE)
        );
    }

    // Interface: Component

    @Override
    public void updateUI() {
        // The background is applied after super.updateUI so that the theme colour, not the
        // look-and-feel default, is what remains.
        super.updateUI();
        LafTheme.PANEL_BACKGROUND_THEME.applyBackground((JComponent) this);
    }
}
