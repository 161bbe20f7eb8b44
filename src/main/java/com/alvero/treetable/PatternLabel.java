package com.alvero.treetable;

import javax.swing.JLabel;

/*package*/ class PatternLabel extends JLabel {
    final SearchController controller;
    final SearchBar bar;

    PatternLabel (SearchBar bar, SearchController controller) {
        this.bar = bar;
        this.controller = controller;
        // The JLabel constructor's updateUI() ran before the fields were set, so it runs again.
        updateUI();
    }

    /**
     * Follows the controller's active or inactive highlight color on each look-and-feel update.
     */
    public void updateUI () {
        super.updateUI();
        if (this.bar != null) this.setForeground(this.bar.controller.getHighlightColor());
    }
}
