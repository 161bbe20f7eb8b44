/*
 * Holds at most one center and one south component in a BorderLayout. Each setter removes the
 * component it placed earlier before adding the new one, and passing null only clears that slot.
 */
package com.alvero.n.menu;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class ContentPane extends JPanel {
    private JComponent center;
    private JComponent south;

    public ContentPane() {
        super(new BorderLayout());
    }

    public final JComponent getCenter() {
        return center;
    }

    public void setCenter(JComponent component) {
        if (center != null) {
            remove(center);
        }
        center = component;
        if (center != null) {
            add(component, BorderLayout.CENTER);
        }
        // Revalidate and repaint are needed because the children changed after the panel may
        // already be on screen; without them the old layout stays visible.
        revalidate();
        repaint();
    }

    public final JComponent getSouth() {
        return south;
    }

    public void setSouth(JComponent component) {
        if (south != null) {
            remove(south);
        }
        south = component;
        if (south != null) {
            add(component, BorderLayout.SOUTH);
        }
        revalidate();
        repaint();
    }
}
