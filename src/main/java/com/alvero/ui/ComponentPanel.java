package com.alvero.ui;

import com.alvero.n.actions.ToolbarButton;
import com.alvero.n.tooltip.TooltipAnchor;
import com.alvero.n.tooltip.TooltipManager;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * <p>Displays a wrapped component with a toolbar button to the left of it.</p>
 * <p>The wrapped component can be replaced at run time.</p>
 *
 * @param <T> Component type.
 */
public class ComponentPanel<T extends JComponent> extends JPanel {

    //=================================================================================================================
    // Instance data
    //=================================================================================================================

    /**
     * Registered listeners.
     */
    final ArrayList<Runnable> listeners = new ArrayList<>(2);

    /**
     * Contained component.
     */
    private T component;

    //=================================================================================================================
    // Initialization
    //=================================================================================================================

    /**
     * Creates a new component panel without a component.
     */
    @SuppressWarnings({"unchecked"})
    public ComponentPanel() {
        // Starts with only the toolbar button until setComponent supplies a component.
        this(null);
    }

    /**
     * Creates a new component panel using the given component.
     *
     * @param component Component to wrap. This may be {@code null} initially.
     */
    public ComponentPanel(T component) {
        // Grid column 0 holds the button and column 1 holds the wrapped component.
        super(new GridBagLayout());
        // The button is added first, so it is present even while no component is wrapped.
        initComponents();
        setComponent(component);
    }

    /**
     * Adds a listener.
     *
     * @param listener Listener, not {@code null}.
     */
    public final void addListener(Runnable listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Kept in insertion order. Duplicates are allowed, and removeListener drops only the first
        // equal entry.
        listeners.add(listener);
    }

    /**
     * Removes a listener that's no longer used.
     *
     * @param listener Listener, not {@code null}.
     */
    public final void removeListener(Runnable listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        listeners.remove(listener);
    }

    /**
     * Initializes components used for this panel.
     */
    private void initComponents() {
        // The listener receives this panel and is handed to the toolbar button.
        PanelListener panelListener = new PanelListener(this);
        // button to the left of the component
        ToolbarButton expandButton = new ToolbarButton(panelListener);
        TooltipManager.getInstance().setTooltipAnchor(expandButton, TooltipAnchor.LEFT);
        // Zero horizontal weight keeps the button at its natural width. With no fill it stays
        // centred vertically, with half a spacing unit all round.
        add(expandButton, new LayoutConstraints(
                0, 0, 1, 1,
                0.0, 1.0,
                Anchor.CENTER, Fill.NONE,
                new Insets(
                        Spacing.toPixels(0.5),
                        Spacing.toPixels(0.5),
                        Spacing.toPixels(0.5),
                        Spacing.toPixels(0.5))));
    }

    //=================================================================================================================
    // Properties
    //=================================================================================================================

    /**
     * Returns the wrapped component.
     */
    public final T getComponent() {
        return component;
    }

    /**
     * Replaces the wrapped component.
     *
     * @param newComponent New component.
     */
    public final void setComponent(T newComponent) {
        // Only one wrapped component may occupy column 1, so the old one is removed first. A null
        // component leaves just the button.
        if (component != null) {
            remove(component);
        }
        component = newComponent;
        if (newComponent != null) {
            // Takes all extra space. The left inset is 0 because the button's right inset already
            // separates them. The full unit on the right leaves room at the edge.
            add(newComponent, new LayoutConstraints(
                    1, 0, 1, 1,
                    1.0, 1.0,
                    Anchor.CENTER, Fill.BOTH,
                    new Insets(
                            Spacing.toPixels(0.5),
                            0,
                            Spacing.toPixels(0.5),
                            Spacing.toPixels(1.0))));
        }
        revalidate();
        repaint();
    }
}
