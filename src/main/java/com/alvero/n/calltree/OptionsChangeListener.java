/*
 * Shared listener for every option box of a CallStatsPanel: on any change it copies all four box
 * states into the tree model, then rebuilds the tree.
 */
package com.alvero.n.calltree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OptionsChangeListener implements ActionListener {
    final CallStatsPanel panel;

    OptionsChangeListener(CallStatsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        panel.selector.filtering = panel.hideNestedCheck.isSelected();
        panel.selector.grouped = panel.groupByTypeCheck.isSelected();
        panel.selector.allowPrepare = panel.prepareCheck.isSelected();
        // Hot-only goes through a setter while the other three flags are plain fields.
        panel.selector.setHotOnly(panel.hideZeroCheck.isSelected());
        panel.view.refreshTree();
    }
}
