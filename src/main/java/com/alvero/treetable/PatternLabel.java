package com.alvero.treetable;

import javax.swing.JLabel;

/*package*/ class PatternLabel extends JLabel {
    final SearchController controller;
    final SearchBar bar;

    PatternLabel (SearchBar bar, SearchController controller) {
        // assigned before super() because the JLabel constructor calls updateUI()
        this.bar = bar;
        this.controller = controller;
        super();
    }

    /**
     * Follows the controller's active or inactive highlight color on each look-and-feel update.
     */
    public void updateUI () {
        super.updateUI();
        this.setForeground(this.bar.controller.getHighlightColor());
    }
}
