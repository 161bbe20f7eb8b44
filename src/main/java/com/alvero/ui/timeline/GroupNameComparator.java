/*
 * Sort comparator, shown as "Group Name", that orders rows by their thread's getGroupName value;
 * compare rejects null rows and delegates to compareGroupName.
 */
package com.alvero.ui.timeline;

import com.alvero.util.Assertions;

final class GroupNameComparator
    extends NamedComparator {
    public GroupNameComparator() {
        super("Group Name");
    }

    public int compareGroupName(StateRow argL, StateRow argR) {
        if (argL == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (argR == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // The order is whatever Assertions.compare yields for the two group name strings; its
        // handling of a null group name is decided there, not here.
        return Assertions.compare(argL.timing.thread.getGroupName(), argR.timing.thread.getGroupName());
    }

    @Override
    public int compare(StateRow argLeft, StateRow argRight) {
        if (argLeft == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (argRight == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        return compareGroupName(argLeft, argRight);
    }
}
