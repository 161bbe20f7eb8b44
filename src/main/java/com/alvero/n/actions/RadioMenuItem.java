/*
 * A radio-button menu item bound to a RADIO action, whose selection follows the action's checked
 * state and whose mnemonic can be suppressed.
 */
package com.alvero.n.actions;

import com.alvero.util.Asserts;

import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JRadioButtonMenuItem;

final class RadioMenuItem extends JRadioButtonMenuItem {

    private final boolean skipMnemonic;

    public RadioMenuItem(ActionItem action, boolean skipMnemonic) {
        super();
        if (action == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        if (action.getActionType() != ActionType.RADIO) {
            Asserts.fail();
        }
        // The flag must be set before setAction, because setAction configures the item from the
        // action. That path calls setMnemonic and configureButton, and both read this flag.
        this.skipMnemonic = skipMnemonic;
        setAction(action);
    }

    @Override
    public void setMnemonic(int newMnemonic) {
        if (!skipMnemonic) {
            super.setMnemonic(newMnemonic);
        }
    }

    @Override
    protected void configurePropertiesFromAction(Action action) {
        super.configurePropertiesFromAction(action);
        ActionUtils.configureButton(this, (ActionItem) action, skipMnemonic);
    }
    
    @Override
    protected PropertyChangeListener createActionPropertyChangeListener(Action action) {
        // Replacing Swing's default listener with CheckedPropertyListener2 makes later
        // checked-state changes on the action update the selection.
        PropertyChangeListener res = new CheckedPropertyListener2(this);
        if (res == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return res;
    }
}
