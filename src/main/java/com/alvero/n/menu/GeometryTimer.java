/*
 * Timer callback that writes the main frame's bounds to the manager's preferences once the frame
 * has stopped moving or resizing.
 */
package com.alvero.n.menu;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GeometryTimer implements ActionListener {
    private Rectangle lastBounds;
    private int stableCount;

    final MainFrameManager owner;

    GeometryTimer(MainFrameManager owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        final AppFrame frame = owner.getMainFrame();

        // Inactive, hidden or maximized frames are skipped, so a maximized size is never stored as
        // the normal geometry.
        if (!frame.isActive() || !frame.isVisible() || owner.isMaximized(frame)) {
            return;
        }

        // save the bounds once they have stayed unchanged for a few ticks
        final Rectangle bounds = frame.getBounds();
        if (bounds.equals(lastBounds)) {
            // The comparison uses the value before the increment. With new bounds the count resets
            // to 0, and equal ticks then see 0, 1, 2 and 3, so the save happens on the fourth
            // equal tick. With the manager's one-second timer that is about four seconds, and it
            // happens only once per resting position.
            if (stableCount++ == 3) {
                owner.saveBounds(bounds);
            }
        }
        else {
            lastBounds = bounds;
            stableCount = 0;
        }
    }
}
