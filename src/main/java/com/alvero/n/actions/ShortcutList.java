/*
 * Holds the action ids bound to one keystroke.
 */
package com.alvero.n.actions;

import java.util.ArrayList;

@SuppressWarnings({"NonPrivateFieldAccessedInSynchronizedContext"})
class ShortcutList extends ArrayList<String> {
    final ActionRegistry registry;

    ShortcutList(ActionRegistry registry, int capacity) {
        super(capacity);
        this.registry = registry;
    }

    @Override
    public int hashCode() {
        // A constant hash keeps the list findable as an ActionMap key while ids are appended after
        // it is stored.
        return 0;
    }
}
