/*
 * Pairs a Swing component with its Alignment, read through two getters.
 */
package com.alvero.n.actions;

import javax.swing.JComponent;

public interface AlignableComponent {

    Alignment getAlignment();

    JComponent getComponent();

}
