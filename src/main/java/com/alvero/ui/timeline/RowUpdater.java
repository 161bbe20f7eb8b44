package com.alvero.ui.timeline;

import com.alvero.util.CachedFlag;

/**
 * Yields true when no method filter is set or at least one entry passes it. With a filter and no
 * entries it yields false.
 */
class RowUpdater extends CachedFlag {

    RowUpdater(final TrackLayout callTreeEventLayout) {
        super();

        owner = callTreeEventLayout;
    }

    @Override
    protected boolean compute() {
        final FilterMatcher filter = owner.model.getMethodFilter();
        if (filter == null) {
            return true;
        }

        for (int i = 0, size = owner.entries.size(); i < size; i++) {
            if (owner.isRowVisible(i)) {
                return true;
            }
        }
        return false;
    }

    final TrackLayout owner;
}
