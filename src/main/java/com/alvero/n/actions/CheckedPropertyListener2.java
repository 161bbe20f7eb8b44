/*
 * Keeps a RadioMenuItem's selection in step with its action's "ykChecked" property and hands every
 * other property change to ActionPropertyListener.
 */
package com.alvero.n.actions;

import java.beans.PropertyChangeEvent;

final class CheckedPropertyListener2 extends ActionPropertyListener {

    public CheckedPropertyListener2(RadioMenuItem item) {
        super(item);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        String propertyName = event.getPropertyName();

        if ("ykChecked".equals(propertyName)) {
            RadioMenuItem item = (RadioMenuItem) itemRef.get();

            // Once the item can no longer be obtained, the listener detaches itself from the
            // action that fired the event.
            if (item == null) {
                ((ActionItem) event.getSource()).removePropertyChangeListener(this);
                return;
            }

            item.setSelected((Boolean) event.getNewValue());
        } else {
            super.propertyChange(event);
        }
    }
}
