/*
 * Binds a decoration holding a non-null value to one JComponent at a time and reapplies it through
 * updateUi whenever that component fires a "UI" property change. setComponent unhooks the listener
 * and the registry entry from the previous component, then hooks the new one, adds this decoration
 * to the list kept under the registry client property, and calls updateUi at once.
 */
package com.alvero.ui.laf;

import com.alvero.ui.ClientProperty;

import java.util.ArrayList;

import javax.swing.JComponent;

public abstract class ComponentDecoration<T>
{
    public static final ClientProperty<ArrayList<ComponentDecoration>> registry = new ClientProperty<ArrayList<ComponentDecoration>>();

    private final UiChangeListener listener = new UiChangeListener(this, null);

    protected final T value;
    protected JComponent component;

    protected ComponentDecoration(T value)
    {
        super();

        if (value == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }

        this.value = value;
    }

    public abstract void updateUi();

    public final JComponent getComponent()
    {
        return component;
    }

    public final void setComponent(JComponent comp)
    {
        // Detaching first keeps each decoration in at most one list and one listener set. Passing
        // the current component again removes and re-adds it, so no duplicate entry appears;
        // passing null only detaches.
        if (component != null)
        {
            component.removePropertyChangeListener("UI", listener);

            ArrayList<ComponentDecoration> componentIds = registry.getOrDefault(component);
            if (componentIds != null)
            {
                componentIds.remove(this);
            }
        }

        component = comp;

        if (component != null)
        {
            component.addPropertyChangeListener("UI", listener);

            ArrayList<ComponentDecoration> componentIds = registry.getOrDefault(component);
            if (componentIds == null)
            {
                componentIds = registry.setNonNull(component, new ArrayList<ComponentDecoration>());
            }

            componentIds.add(this);

            updateUi();
        }
    }
}
