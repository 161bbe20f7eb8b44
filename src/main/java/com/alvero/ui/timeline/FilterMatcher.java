/*
 * Precomputes, once in the constructor, which call tree frames have a method matching the pattern
 * on their path to the root, and records them in an EventRef that includes and getFilter expose. A
 * byte per frame memoizes each answer, so a frame's upward walk stops at the first frame already
 * decided.
 */
package com.alvero.ui.timeline;

import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.SnapshotDatabase;

import java.util.regex.Matcher;

/**
 * The method filter of the threads view: marks every call tree frame whose stack, from the frame
 * up to its root, holds a method whose full name the pattern finds. Events and CPU estimates are
 * then limited to the marked frames.
 */
final class FilterMatcher {
    final Matcher matcher;
    private final EventRef frames;

    FilterMatcher(final SnapshotDatabase database, final Matcher matcher) {
        this.matcher = matcher;
        final int size = database.frames.size();
        this.frames = new EventRef("method filter", Math.max(size, 1));
        // 0 = not computed yet, 1 = no match, 2 = match
        final byte[] state = new byte[size];
        // Frames of the current walk; all of them get that walk's answer once it ends.
        final int[] path = new int[size];
        for (int frame = 1; frame < size; frame++) {
            int length = 0;
            int f = frame;
            boolean found = false;
            // Walk up until a frame with a known answer, a match or the root.
            while (f > 0 && f < size && state[f] == 0) {
                path[length++] = f;
                final MethodProbe method = database.getMethodOrNull(f);
                if (method != null && matcher.reset(method.getFullName()).find()) {
                    found = true;
                    break;
                }
                f = database.getFrameParent(f);
                // Caps a walk at size steps, so a parent chain that loops still ends.
                if (length >= size) {
                    break;
                }
            }
            if (!found && f > 0 && f < size && state[f] == 2) {
                found = true;
            }
            // Example with parent chain 3, 2, 1, 0 where only frame 2 matches: frame 1 gets 1,
            // frame 2 gets 2, and frame 3 stops at the decided frame 2 and also gets 2.
            for (int i = 0; i < length; i++) {
                state[path[i]] = found ? (byte) 2 : (byte) 1;
                if (found) {
                    frames.mark(path[i]);
                }
            }
        }
    }

    /** Whether the frame's stack holds a matching method. Frame 0 (no stack) never matches. */
    boolean includes(final int frame) {
        return frame > 0 && frame < frames.getCapacity() && frames.isMarked(frame);
    }

    EventRef getFilter() {
        return frames;
    }
}
