package com.alvero.treetable;

import com.alvero.ui.laf.SeparatorTheme;

import javax.swing.JLabel;

/*package*/ class PlaceholderLabel extends JLabel {
    final SearchController controller;
    final SeparatorTheme colors;
    final SearchBar bar;

    PlaceholderLabel (SearchBar bar, SearchController controller, SeparatorTheme colors) {
        // assigned before super() because the JLabel constructor calls updateUI()
        this.bar = bar;
        this.controller = controller;
        this.colors = colors;
        super();
    }

    /**
     * Reapplied on every look-and-feel update, including the first one from the JLabel
     * constructor, which is why colors is set before super().
     */
    public void updateUI () {
        super.updateUI();
        this.setForeground(this.colors.foreground);
    }
}
