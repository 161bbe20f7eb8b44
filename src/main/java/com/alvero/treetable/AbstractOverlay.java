/*
 * Keeps a component placed as a layer on the OverlayPane of a ColumnHeader host. refresh removes
 * the component when the host's table is not showing, the component is hidden, or the subclass's
 * isActive returns false. Otherwise computeBounds places it and it is added to the pane once.
 * rowBounds gives subclasses a header rectangle in pane coordinates to build their bounds from,
 * and changing the offset triggers a refresh.
 */
package com.alvero.treetable;

import com.alvero.n.menu.OverlayPane;
import com.alvero.util.Asserts;

import java.awt.Rectangle;

import javax.swing.JComponent;

public abstract class AbstractOverlay<T extends JComponent> {
    protected final ColumnHeader<?> host;
    protected final T component;
    int offset;

    protected AbstractOverlay(ColumnHeader<?> host, T component, int offset) {
        if (host == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (component == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        this.host = host;
        this.component = component;
        this.offset = offset;

        // Both objects receive this overlay at construction and are not kept in fields here.
        new TableChangeNotifier(this);
        new TableTreeInstaller(this);
    }


    public final int getOffset() {
        return offset;
    }

    public final void setOffset(int offset) {
        // An unchanged offset returns early, which avoids a recompute and a repaint.
        if (this.offset == offset) return;
        this.offset = offset;
        refresh();
    }

    protected abstract boolean isActive();

    protected abstract Rectangle computeBounds(OverlayPane pane);

    public void refresh() {
        if (! host.getTable().isShowing()) {
            detach();
            return;
        }
        if (!(component.isVisible() && isActive())) {
            detach();
            return;
        }

        final OverlayPane pane = OverlayPane.from(host);
        final Rectangle bounds = computeBounds(pane);
        component.setBounds(bounds);
        // Adding only when the component has no parent keeps repeated refreshes from adding it to
        // the pane twice.
        if (component.getParent() == null) {
            pane.addLayer(component);
        }
        // Repaints only the pane area covered by the new bounds.
        pane.repaint(bounds);
    }

    /**
     * Assumes that any parent is the OverlayPane added in refresh. Repainting the old bounds
     * redraws the area the component used to cover.
     */
    private void detach() {
        final OverlayPane parent = (OverlayPane) component.getParent();
        if (parent != null) {
            parent.remove(component);
            parent.repaint(component.getBounds());
        }
    }


    protected Rectangle rowBounds(OverlayPane pane, int row) {
        if (pane == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (row < 0) {
            Asserts.fail();
        }
        // The host rectangle for the given index, converted from host coordinates into the pane's
        // coordinate space.
        final Rectangle bounds = host.getColumnHeaderRect(row);
        final Rectangle result = pane.convertRectangle(host, bounds);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }
}
