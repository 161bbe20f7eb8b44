/*
 * Extends the weakly referenced menu-item listener to keep a check box item's selection in step
 * with the action's ykChecked property, passing every other property change to the parent handler.
 */
package com.alvero.n.actions;

import java.beans.PropertyChangeEvent;

import org.jetbrains.annotations.NotNull;

final class CheckedPropertyListener extends ActionPropertyListener {
    public CheckedPropertyListener(@NotNull ActionCheckBoxMenuItem item) {
        super(item);
    }

    @Override
    public void propertyChange(@NotNull PropertyChangeEvent e) {
        if ("ykChecked".equals(e.getPropertyName())) {
            ActionCheckBoxMenuItem item = (ActionCheckBoxMenuItem) itemRef.get();
            // Once the item has been garbage-collected, the listener unregisters itself from the
            // source action.
            if (item == null) {// WeakRef
                ((ActionItem<?>) e.getSource()).removePropertyChangeListener(this);
                return;
            }
            boolean newValue = (Boolean) e.getNewValue();
            item.setSelected(newValue);
        } else {
            super.propertyChange(e);
        }
    }
}
