/*
 * Turns mouse movement into hover selection. Entering or moving looks up the cell under the
 * pointer and selects it together with the pointer position, or clears the selection when no cell
 * is there. Leaving the component clears the selection, and a press only asks for keyboard focus.
 */
package com.alvero.ui.timeline;

import org.jetbrains.annotations.NotNull;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class MouseHandler2 extends MouseAdapter {
    @NotNull
    final TimelineView view;

    MouseHandler2(@NotNull TimelineView view) {
        super();
        this.view = view;
    }

    private void handleMouse(@NotNull MouseEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            int x = event.getX();
            int y = event.getY();
            // findCellAt returns -1 when no cell on the pointer's row contains x or lies within 2
            // pixels of it.
            int index = this.view.findCellAt(x, y);
            if (index != -1) {
                // A new selection object is built on every move; setSelection notifies listeners
                // only when it is unequal to the current one.
                this.view.setSelection(new TimelineSelection(index, x, y));
            } else {
                this.view.setSelection(null);
            }

        }
    }

    public void mousePressed(MouseEvent e) {
        this.view.requestFocusInWindow();
    }

    public void mouseEntered(@NotNull MouseEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            this.handleMouse(event);
        }
    }

    public void mouseExited(@NotNull MouseEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            this.view.setSelection(null);
        }
    }

    public void mouseMoved(@NotNull MouseEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            this.handleMouse(event);
        }
    }
}
