/*
 * Spinner up-arrow button with a 1-pixel empty border. Its upward triangle icons, normal and
 * hover, are rebuilt from the spinner theme each time updateUI runs, including once from the
 * constructor.
 */
package com.alvero.ui.laf;

import com.alvero.ui.IconButton;

import javax.swing.BorderFactory;

final class NextArrowButton extends IconButton {

    NextArrowButton() {
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        updateUI();
    }

    public void updateUI() {
        SpinnerTheme spinnertheme = LafTheme.SPINNER;
        icon = new TriangleIcon(spinnertheme.icon, TriangleDirection.TOP, 9, 5);
        hoverIcon = new TriangleIcon(spinnertheme.hoverIcon, TriangleDirection.TOP, 9, 5);
    }
}
