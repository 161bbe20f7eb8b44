/*
 * Forwards a component's "UI" property change to its owning ComponentDecoration by calling
 * updateUi. It is registered under that property name only, and first checks that the owner still
 * has a component and that the event names "UI".
 */
package com.alvero.ui.laf;

import com.alvero.util.Asserts;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class UiChangeListener implements PropertyChangeListener
{
    final ComponentDecoration owner;

    private UiChangeListener(ComponentDecoration owner)
    {
        super();

        this.owner = owner;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        if (evt == null) { throw new IllegalArgumentException("Parameter 1 must not be null"); }

        if (owner.component == null)
        {
            Asserts.fail();
        }

        if (!"UI".equals(evt.getPropertyName()))
        {
            Asserts.fail();
        }

        owner.updateUi();
    }

    /**
     * The AccessTag argument is ignored and may be null; it only selects this constructor.
     */
    public UiChangeListener(ComponentDecoration owner, AccessTag tag)
    {
        this(owner);
    }
}
