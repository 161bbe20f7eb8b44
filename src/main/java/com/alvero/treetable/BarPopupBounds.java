/*
 * Works out where a SearchController's callout popup sits. While the host is visible, the popup
 * sits beside the host and is vertically centred on it. Otherwise it sits just above the top-left
 * corner of the parent's table. When needed, the panel is grown so that its area inside the shadow
 * is at least as tall as the host. Its height is matched in parity to the host's so that the
 * centring division loses no half pixel.
 */
package com.alvero.treetable;

import com.alvero.n.callout.CalloutPanel;
import com.alvero.n.menu.OverlayPane;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

final class BarPopupBounds
    extends AbstractOverlay {

    final SearchController parent;

    public BarPopupBounds(final SearchController parent) {
        super(parent.table.getHeader(), parent.popup, -1);
        this.parent = parent;
    }

    @Override
    protected boolean isActive() {
        return true;
    }

    @Override
    protected Rectangle computeBounds(final OverlayPane coordinateSource) {
        if (coordinateSource == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // A missing host rectangle is treated as an empty one at the origin, so the x offset of 16
        // below starts from 0.
        Rectangle hostBounds = host.getPopupBounds();
        if (hostBounds == null) {
            hostBounds = new Rectangle(0, 0, 0, 0);
        }

        final Dimension panelSize = ((CalloutPanel) component).getPreferredSize();
        final Rectangle result = new Rectangle();

        if (host.isVisible()) {
            final int hostHeight = host.getHeight() + 1;

            final int shadowInset = parent.popup.getShadowInset() * 2;
            // The shadow takes shadowInset pixels on each side, for example host height 21, inset
            // 4 and panel height 20 leave 12 inside, so the panel becomes 21 + 8 + 2 = 31.
            if (panelSize.height - shadowInset < hostHeight) {
                panelSize.height = hostHeight + shadowInset  + 2;
            }

            // center resized popup
            if (hostHeight % 2 != panelSize.height % 2) {
                ++panelSize.height;
            }

            // center
            final Point location = coordinateSource.convertPointAt(host, 0, -1);

            result.setBounds(
                hostBounds.x + 16,
                location.y + (hostHeight - panelSize.height) / 2,
                panelSize.width,
                panelSize.height
            );
        }
        else {
            // With the host hidden, the panel's bottom edge meets the table's origin and the panel
            // shifts left by its own shadow inset.
            final Point location = coordinateSource.convertPointAt(parent.table, 0, 0);
            result.setBounds(
                location.x - ((CalloutPanel) component).getShadowInset(),
                location.y - panelSize.height,
                panelSize.width,
                panelSize.height
            );
        }

        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

}
