/*
 * Panel holding the probe buttons of the Events view. updateUI reapplies the theme background
 * after super.updateUI, so a look and feel change does not leave the default background.
 */
package com.alvero.n.calltree2;

import com.alvero.ui.laf.LafTheme;

import java.awt.LayoutManager;

import javax.swing.JPanel;

class ProbeToolbar extends JPanel {
    final EventsPanel owner;

    ProbeToolbar(EventsPanel owner, LayoutManager layout) {
        super(layout);
        this.owner = owner;
    }

    @Override
    public void updateUI() {
        super.updateUI();
        LafTheme.PANEL_BACKGROUND_THEME.applyBackground(this);
    }
}
