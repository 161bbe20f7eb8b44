/*
 * Builds the search popup's content as one GridBagLayout row: a magnifier icon, then a CardPanel,
 * then a close button. The CardPanel switches between a "Type to search" placeholder and the label
 * showing the current pattern. SearchController creates one bar and flips its cards through
 * showPlaceholder and showPattern, depending on whether its text is empty.
 */
package com.alvero.treetable;

import com.alvero.ui.IconCache;
import com.alvero.ui.CardPanel;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.CrossButton;
import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.laf.SeparatorTheme;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

final class SearchBar extends JPanel {
    private static final String PATTERN_CARD = "pattern";
    private static final String EMPTY_CARD = "empty";

    private final CardPanel cards;
    final JLabel patternLabel;
    final SearchController controller;

    public SearchBar (SearchController controller) {
        super(new GridBagLayout());
        // Assigned first because PatternLabel's constructor reads bar.controller to get its
        // highlight colour.
        this.controller = controller;
        this.setOpaque(false);
        this.add(new JLabel(IconCache.loadIcon("/header-magnifier.png")), new LayoutConstraints(0, 0, 1, 1, 0.0D, 0.0D, Anchor.WEST, Fill.NONE, new Insets(3, 5, 3, 5)));
        this.cards = new CardPanel();
        this.cards.setOpaque(false);
        SeparatorTheme sh = LafTheme.separator;
        JLabel emptyLabel = new PlaceholderLabel(this, controller, sh);

        emptyLabel.setText("Type to search");
        // Card names added here must match the strings that showPlaceholder and showPattern pass
        // to showInstantly.
        this.cards.addCard2("empty", emptyLabel);
        this.patternLabel = new PatternLabel(this, controller);
        this.cards.addCard2("pattern", this.patternLabel);
        this.add(this.cards, new LayoutConstraints(1, 0, 1, 1, 0.0D, 0.0D, Anchor.WEST, Fill.NONE, new Insets(0, 0, 0, 5)));
        CrossButton btn = new CrossButton(5, true, null);

        btn.setBorder(new EmptyBorder(2, 2, 2, 2));
        // Closing goes through the controller, so the search text is also cleared:
        // setSearchVisible(false) first calls setText with an empty string.
        btn.onClick((e) -> {
            controller.setSearchVisible(false);
        });
        this.add(btn, new LayoutConstraints(2, 0, 1, 1, 0.0D, 0.0D, Anchor.WEST, Fill.NONE, new Insets(3, 0, 3, 3)));
        this.showPlaceholder();
    }

    public void showPlaceholder () {
        this.cards.showInstantly("empty");
    }

    public void showPattern () {
        this.cards.showInstantly("pattern");
    }
}
