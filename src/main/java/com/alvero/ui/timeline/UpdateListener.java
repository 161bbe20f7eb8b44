package com.alvero.ui.timeline;

/**
 * Refreshes the CPU estimate panel on any model change and when the current thread changes, since
 * the estimate covers the current thread or the listed ones.
 */
final class UpdateListener implements ChangeListener2 {
    final CallTreePanel owner;

    UpdateListener(final CallTreePanel owner) {
        this.owner = owner;
    }

    @Override
    public void onChange(final ChangeKind changeKind) {
        CallTreePanel.refresh(owner);
    }

    @Override
    public void onIndexChange(final int newIndex, final int oldIndex) {
        CallTreePanel.refresh(owner);
    }
}
