package com.alvero.treetable;

import com.alvero.ui.laf.SeparatorTheme;

import javax.swing.JLabel;

/*package*/ class PlaceholderLabel extends JLabel {
    final SearchController controller;
    final SeparatorTheme colors;
    final SearchBar bar;

    PlaceholderLabel (SearchBar bar, SearchController controller, SeparatorTheme colors) {
        this.bar = bar;
        this.controller = controller;
        this.colors = colors;
        // The JLabel constructor's updateUI() ran before the fields were set, so it runs again.
        updateUI();
    }

    /**
     * Reapplied on every look-and-feel update.
     */
    public void updateUI () {
        super.updateUI();
        if (this.colors != null) this.setForeground(this.colors.foreground);
    }
}
