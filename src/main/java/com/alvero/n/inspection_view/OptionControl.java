/*
 * The contract for an inspection option: it supplies the component placed in the options panel.
 */
package com.alvero.n.inspection_view;

import javax.swing.JComponent;

public interface OptionControl {
    JComponent getComponent();
}
