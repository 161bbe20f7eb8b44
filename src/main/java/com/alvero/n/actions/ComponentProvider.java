/*
 * Declares one getter for the component that a provider supplies.
 */
package com.alvero.n.actions;

import javax.swing.JComponent;

public interface ComponentProvider {

    public JComponent getProvidedComponent();

}
