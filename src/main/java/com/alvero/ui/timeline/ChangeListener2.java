/*
 * Callback for model changes; both methods default to no-ops, except that onChange rejects a null
 * kind.
 */
package com.alvero.ui.timeline;

interface ChangeListener2 {
    default void onChange(final ChangeKind changeKind) {
        if (changeKind == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
    }

    default void onIndexChange(final int newIndex, final int oldIndex) {
    }
}
